/*
 * Turns a list of chat messages into rows of two kinds. A message whose sender id equals the
 * current user's id uses the right-hand layout. Any other message uses the left-hand layout. In
 * bindView, text starting with "{" is tried as Gson JSON: a CarItem for incoming rows and a
 * CustomerItem for outgoing rows. A parsed object becomes a clickable card with price, name and
 * picture. Anything else is shown as text, with smiley codes replaced by images. Every row then
 * gets a timestamp from getMessageTime, which hides it for messages sent within five minutes of
 * the previous one.
 */
package cn.com.drabevan.android.browser.rongim;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.personal.PersonalBiz;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.rongim.face.SmileyParser;
import cn.com.drabevan.android.browser.rongim.model.CarItem;
import cn.com.drabevan.android.browser.rongim.model.CustomerItem;
import cn.com.drabevan.android.browser.rongim.model.UIMessage;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MessageListAdapter extends BaseAdapter<UIMessage> {
    /**
     * Kept as an Activity because it is passed on to JumpUtils and PersonalBiz as well as used for
     * inflating.
     */
    private Activity mContext;

    private LayoutInflater mInflater;
    /**
     * Read once in the constructor, so the left or right choice for every row is fixed against the
     * user id known at that moment.
     */
    private String mUserId;
    /**
     * Avatar URL of the other party, drawn on every incoming row.
     */
    private String targetHeader;
    /**
     * Uses the same default head image both while loading and on failure.
     */
    private ImageLoaderConfig config;

    public MessageListAdapter(Activity context, String targetHeader) {
        this.mContext=context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.targetHeader=targetHeader;

        mUserId=RongImManager.getInstants().getUserid();

        config = new ImageLoaderConfig
                .Builder()
                .setImageDefault(R.drawable.app_user_def_head)
                .setImageOnFail(R.drawable.app_user_def_head)
                .build();

    }

    @Override
    public int getViewTypeCount() {
        // Matches the values 0 and 1 returned by getItemViewType, so the list recycles left rows
        // only as left rows and right rows only as right rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        UIMessage message = getItem(position);
        // 1 means the current user sent the message (right layout); 0 means anyone else sent it
        // (left layout).
        return message.getSenderUserId().equals(mUserId)?1:0;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        return getItemViewType(position)==0?mInflater.inflate(R.layout.rc_conversation_item_left,null):mInflater.inflate(R.layout.rc_conversation_item_right,null);
    }

    @Override
    protected void bindView(View view, int position, UIMessage message) {
        // Read once here only to test the first character; the JSON parse below reads the text
        // again.
        SpannableStringBuilder content=this.getItem(position).getTextMessageContent();
        if(getItemViewType(position)==0) {

            CarItem carItem=null;
            // Only text beginning with "{" is parsed. A parse exception is swallowed and leaves
            // carItem null, so malformed JSON falls back to the plain-text branch.
            if(content.toString().startsWith("{")) {
                Gson gson = new Gson();
                try {
                    carItem = gson.fromJson(this.getItem(position).getTextMessageContent().toString(), CarItem.class);
                } catch (Exception ex) {
                }
            }
            // Rows are recycled, so every branch sets the visibility of both content and
            // price_layout and sets or clears the click listener, to overwrite whatever an earlier
            // message left on this view.
            if (carItem != null) {
                ((TextView)view.findViewById(R.id.content)).setVisibility(View.GONE);
                view.findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.price)).setText(TextUtils.isEmpty(carItem.getSerialPrice())?"":carItem.getSerialPrice());
                ((TextView) view.findViewById(R.id.car_detail)).setText(TextUtils.isEmpty(carItem.getSerialName())?"":carItem.getSerialName());

                // The picture view is hidden when the card has no picture URL, so no stale image
                // from a recycled row stays visible.
                if (!TextUtils.isEmpty(carItem.getSerialPic())) {
                    view.findViewById(R.id.car_pic).setVisibility(View.VISIBLE);
                    UniversalImageLoader.load(carItem.getSerialPic(), ((ImageView) view.findViewById(R.id.car_pic)));
                } else {
                    view.findViewById(R.id.car_pic).setVisibility(View.GONE);
                }
                // The listener is attached only when a link is present, but the jump itself also
                // needs a non-empty serial id.
                if (!TextUtils.isEmpty(carItem.getLink())) {
                    final CarItem cartemp=carItem;
                    view.findViewById(R.id.price_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!TextUtils.isEmpty(cartemp.getSerialId())) {
                                JumpUtils.jump2CarseriesActivity(mContext,cartemp.getSerialId(),cartemp.getSerialName(),cartemp.getSerialPic(),cartemp.getType(),cartemp.getSerialPrice());
                            }
                        }
                    });
                } else {
                    // Cleared so a recycled row doesn't keep the previous card's click target.
                    view.findViewById(R.id.price_layout).setOnClickListener(null);
                }
            } else {
                view.findViewById(R.id.price_layout).setVisibility(View.GONE);
                ((TextView)view.findViewById(R.id.content)).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.content)).setText(SmileyParser.replace(mContext,this.getItem(position).getTextMessageContent(),null));
            }
            // Incoming rows always show the avatar passed to the constructor, whatever the sender.
            ImageView header=(ImageView) view.findViewById(R.id.header);
            UniversalImageLoader.load(targetHeader, header,config);
        }else{
            CustomerItem carItem=null;
            if(content.toString().startsWith("{")) {
                Gson gson = new Gson();
                try {
                    carItem = gson.fromJson(this.getItem(position).getTextMessageContent().toString(), CustomerItem.class);
                } catch (Exception ex) {
                }
            }
            if (carItem != null) {
                ((TextView)view.findViewById(R.id.content)).setVisibility(View.GONE);
                view.findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
                // The price string is read as a number, divided by 10000 and given the 万 suffix;
                // for example "235000" becomes "23.50万". A non-numeric value throws, is caught,
                // and leaves the price blank.
                if(!TextUtils.isEmpty(carItem.getUserPrice())){
                    try{
                        ((TextView) view.findViewById(R.id.price)).setText(String.format("%.2f",(Double.valueOf(carItem.getUserPrice())/10000))+"万");
                    }catch(Exception ex){
                        ex.printStackTrace();
                        ((TextView) view.findViewById(R.id.price)).setText("");
                    }
                }else{
                    ((TextView) view.findViewById(R.id.price)).setText("");
                }
                ((TextView) view.findViewById(R.id.car_detail)).setText( TextUtils.isEmpty(carItem.getModelName())?"":carItem.getModelName());
                if (!TextUtils.isEmpty(carItem.getModelPic())) {
                    view.findViewById(R.id.car_pic).setVisibility(View.VISIBLE);
                    UniversalImageLoader.load(carItem.getModelPic(), ((ImageView) view.findViewById(R.id.car_pic)));
                } else {
                    view.findViewById(R.id.car_pic).setVisibility(View.GONE);
                }
                // Here both the listener condition and the jump use the model id; the first two
                // arguments to the jump are passed as empty strings.
                if (!TextUtils.isEmpty(carItem.getModelId())) {
                    final CustomerItem cartemp=carItem;
                    view.findViewById(R.id.price_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!TextUtils.isEmpty(cartemp.getModelId())) {
                                JumpUtils.jump2CarModelActivity(mContext, "", "", cartemp.getModelId(), cartemp.getModelName());
                            }
                        }
                    });
                } else {
                    view.findViewById(R.id.price_layout).setOnClickListener(null);
                }
            } else {
                ((TextView)view.findViewById(R.id.content)).setVisibility(View.VISIBLE);
                view.findViewById(R.id.price_layout).setVisibility(View.GONE);
                ((TextView)view.findViewById(R.id.content)).setText(SmileyParser.replace(mContext,this.getItem(position).getTextMessageContent(), null));
            }
            ImageView header =(ImageView) view.findViewById(R.id.header);
            // Outgoing rows show the current user's avatar through PersonalBiz rather than a URL.
            PersonalBiz.setAvatar(mContext,header,false,false);
        }
        // A null or empty result hides the timestamp view for this row.
        String time = getMessageTime(position);

        if (!TextUtils.isEmpty(time)) {
            view.findViewById(R.id.time_tv).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.time_tv)).setText(time);
        } else {
            view.findViewById(R.id.time_tv).setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // The message id doubles as the stable row id.
        return this.getItem(position).getMessageId();
    }

    /**
     * Returns null when the message has no positive sent time, or when the previous row has a
     * positive sent time less than five minutes earlier. Otherwise it returns a label chosen by
     * how many days back the message was sent.
     */
    private String getMessageTime(int possition) {
        String time = null;
        long receivedTime =  getItem(possition).getSentTime();
        long currentTime = System.currentTimeMillis();

        if (receivedTime > 0) {
            if (possition > 0) {
                long beforeTime = getItem(possition-1).getSentTime();
                if (beforeTime > 0){
                    // 5*60*1000 is 300000 ms. A negative gap, from a message earlier than the one
                    // above it, is also under the limit and hides the label.
                    if ((receivedTime - beforeTime) < 5*60*1000)
                        return time;
                }
            }

            Calendar now = Calendar.getInstance();
            // Despite its name, ms holds the seconds elapsed since local midnight; at 14:30:00 it
            // is 52200.
            long ms = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);

            // Messages sent since local midnight show only HH:mm. The next day back gets the 昨天
            // prefix and the day before that gets 前天; older messages show the full date. For
            // example, at 14:30 a message from 23:00 the previous day is 55800000 ms old, which is
            // at least 52200000 but below 52200000+86400000, so it reads "昨天23:00".
            if (currentTime - receivedTime < ms * 1000) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                time = sdf.format(receivedTime);
            } else if (currentTime - receivedTime < ms * 1000 + 24 * 3600 * 1000) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                time = "昨天" + sdf.format(receivedTime);
            } else if (currentTime - receivedTime < ms * 1000 + 48 * 3600 * 1000) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                time = "前天" + sdf.format(receivedTime);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                time = sdf.format(receivedTime);
            }
        }

        return time;
    }
}
