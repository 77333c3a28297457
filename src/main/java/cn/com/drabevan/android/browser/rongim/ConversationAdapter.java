/*
 * Renders a chat conversation in a RecyclerView, giving each UIMessage one of six row layouts
 * chosen by its direction and by whether its content is a TextMessage, an ImageMessage or anything
 * else. getItemViewType picks the layout code, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder fills the time header and avatar of every row before passing text and image
 * rows to their own binders. Text bodies starting with "{" are parsed as JSON and drawn as car,
 * price or phone cards by their type field, while other text gets clickable 11-digit numbers and
 * smiley replacement. Image rows are loaded with Glide and sized between minSize and maxSize, and
 * a failed image send is handed back through the listener set with setReSendImgListener.
 */
package cn.com.drabevan.android.browser.rongim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.rongim.face.SmileyParser;
import cn.com.drabevan.android.browser.rongim.model.CarItem;
import cn.com.drabevan.android.browser.rongim.model.CustomerItem;
import cn.com.drabevan.android.browser.rongim.model.UIMessage;
import cn.com.drabevan.android.browser.widget.BubbleImageView;
import cn.com.drabevan.android.browser.widget.ClickSpan;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.utils.JsonUtil;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.module.imageloader.RoundedTransformationBuilder;
import cn.com.fentara.android.browser.utils.DisplayUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder. RecyclerView reuses a holder only for rows with an equal code, so each
     * code must keep mapping to one holder class, or the casts in onBindViewHolder fail.
     */
    private static final int SEND_UNDEFINE_MSG = -1;
    private static final int RECEIVE_UNDEFINE_MSG = 0;
    private static final int SEND_TEXT = 1;
    private static final int RECEIVE_TEXT = 2;
    private static final int SEND_IMAGE = 3;
    private static final int RECEIVE_IMAGE = 4;
    /**
     * Used for the car and model thumbnails inside text cards. It decodes as a bitmap and shows
     * the same placeholder while loading and on failure.
     */
    private final ImageLoaderConfig imgConfig;

    /**
     * Starts empty so getItemCount works before setData is called. setData keeps the caller's list
     * reference rather than copying it.
     */
    private List<UIMessage> uiMessageList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Activity context;
    /**
     * Avatar URL of the logged-in account, read once in the constructor. It is an empty string
     * when getLoginAccount returns null.
     */
    private String myHeader;
    private String targetHeader;
    private ReSendImgListener reSendImgListener;
    private ImageLoaderConfig headerConfig;
    /**
     * width and height are only the decode size passed to Glide's override. The constructor
     * replaces the initial 400 with maxSize. minSize and maxSize are the pixel bounds that loadImg
     * keeps image rows within.
     */
    private int width = 400;
    private int height = 400;
    private int maxSize = 240;
    private int minSize = 240;

    public ConversationAdapter(Activity context,String targetHeader) {
        this.context = context;
        this.targetHeader = targetHeader;
        this.myHeader = AccountUtils.getLoginAccount(context) == null ? "" : AccountUtils.getLoginAccount(context).getPhotoUrl();
        mLayoutInflater = LayoutInflater.from(context);
        // Half of Env.screenWidth less the pixel value of 50 dp. For example, with Env.screenWidth
        // 1080 and convertDIP2PX giving 150 for 50 and 165 for 55, maxSize is 540 - 150 = 390 and
        // minSize is 165.
        maxSize = Env.screenWidth / 2 - DisplayUtils.convertDIP2PX(context, 50);
        minSize = DisplayUtils.convertDIP2PX(context, 55);
        // Glide is asked for a square maxSize bitmap, and loadImg then fits the view to the real
        // aspect ratio.
        width = height = maxSize;
        // Avatar config: the default head drawable appears while loading and after a failure, and
        // a rounded transformation is applied.
        headerConfig = new ImageLoaderConfig.Builder()
                .setImageDefault(R.drawable.app_user_def_head)
                .setImageOnFail(R.drawable.app_user_def_head)
                .setFixType(3)
                .setRoundedTransformationBuilder(new RoundedTransformationBuilder(context))
                .build();

        imgConfig = new ImageLoaderConfig.Builder()
                .setAsBitmap(true)
                .setImageDefault(R.drawable.app_thumb_default_80_60)
                .setImageOnFail(
                        R.drawable.app_thumb_default_80_60
                ).build();
    }

    /**
     * Replaces the list and rebinds every row. A null list is allowed, because getItemCount then
     * reports zero.
     */
    public void setData(List<UIMessage> list) {
        uiMessageList = list;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list but rebinds only the row at pos. The caller must keep every other position
     * unchanged, or rows that are already drawn go stale. This fits status changes such as an
     * image send finishing.
     */
    public void setDataNotifyItemChanged(List<UIMessage> list, int pos) {
        uiMessageList = list;
        notifyItemChanged(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a code outside the six cases. getItemViewType never returns one, so
        // every row gets a holder.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case SEND_TEXT:
                view = mLayoutInflater.inflate(R.layout.item_text_send, parent, false);
                holder = new SendTextViewHolder(view);
                break;
            case RECEIVE_TEXT:
                view = mLayoutInflater.inflate(R.layout.item_text_receive, parent, false);
                holder = new ReceiveTextViewHolder(view);
                break;
            case RECEIVE_IMAGE:
                view = mLayoutInflater.inflate(R.layout.item_image_receive, parent, false);
                holder = new ReceiveImgViewHolder(view);
                break;
            case SEND_IMAGE:
                view = mLayoutInflater.inflate(R.layout.item_image_send, parent, false);
                holder = new SendImgViewHolder(view);
                break;
            case SEND_UNDEFINE_MSG:
                view = mLayoutInflater.inflate(R.layout.item_no_support_msg_type_send, parent, false);
                holder = new UnDefineMSGViewHolder(view);
                break;
            case RECEIVE_UNDEFINE_MSG:
                view = mLayoutInflater.inflate(R.layout.item_no_support_msg_type_recicve, parent, false);
                holder = new UnDefineMSGViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder extends MyViewHolder, so the time header is set before the switch for all
        // six row kinds. The casts below depend on onCreateViewHolder having built the holder
        // class that matches the same code.
        UIMessage uiMessage = uiMessageList.get(position);
        int itemViewType = getItemViewType(position);
        setTime((MyViewHolder) holder, position);
        switch (itemViewType) {
            case SEND_TEXT:
                setAvatar((MyViewHolder) holder, true);
                setSendText((SendTextViewHolder) holder, uiMessage);
                break;
            case RECEIVE_TEXT:
                setAvatar((MyViewHolder) holder, false);
                setReceiveText((ReceiveTextViewHolder) holder, uiMessage);
                break;
            case SEND_IMAGE:
                setAvatar((MyViewHolder) holder, true);
                setSendImgLayout((SendImgViewHolder) holder, uiMessage);
                break;
            case RECEIVE_IMAGE:
                setAvatar((MyViewHolder) holder, false);
                setReceiveImgLayout((ReceiveImgViewHolder) holder, uiMessage);
                break;
            // Unsupported message kinds show only the time header and an avatar. Their layout
            // carries the fixed notice.
            case SEND_UNDEFINE_MSG:
                setAvatar((MyViewHolder) holder, true);
                break;
            case RECEIVE_UNDEFINE_MSG:
                setAvatar((MyViewHolder) holder, false);
                break;
        }

    }


    @Override
    public int getItemViewType(int position) {
        UIMessage msg = uiMessageList.get(position);
        // Only SEND counts as outgoing. Any other direction, including null, is drawn on the
        // receiving side.
        boolean isSend = msg.getMessageDirection() == Message.MessageDirection.SEND;
        MessageContent msgContent = msg.getContent();

        // Each branch below overwrites this default, so it is never returned unchanged.
        int itemType = RECEIVE_UNDEFINE_MSG;
        if (msgContent instanceof TextMessage) {
            itemType = isSend ? SEND_TEXT : RECEIVE_TEXT;
        } else if (msgContent instanceof ImageMessage) {
            itemType = isSend ? SEND_IMAGE : RECEIVE_IMAGE;
        } else {
            itemType = isSend ? SEND_UNDEFINE_MSG : RECEIVE_UNDEFINE_MSG;
        }
        return itemType;
    }

    @Override
    public int getItemCount() {
        return uiMessageList == null ? 0 : uiMessageList.size();
    }

    /**
     * Picks one of three shapes for an outgoing text row: plain text (content), a car card
     * (carLayout) or a price card (priceLayout). Each branch sets all three visibilities, because
     * recycled holders keep the last row's state. An empty body sets nothing at all, so such a row
     * keeps whatever the holder showed before.
     */
    private void setSendText(SendTextViewHolder viewHolder, UIMessage uiMessage) {
        String msg = uiMessage.getTextMessageContent().toString();
        if (!TextUtils.isEmpty(msg)) {
            // Needed so that the ClickSpan phone links below react to taps.
            viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
            // Only bodies beginning with "{" are tried as JSON. Everything else is plain text with
            // phone links.
            if (!msg.startsWith("{")) {
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.carLayout.setVisibility(View.GONE);
                viewHolder.priceLayout.setVisibility(View.GONE);
                SpannableStringBuilder builder = new SpannableStringBuilder(msg);
                //正则表达式，手机号码
                String regexPhoneNo = "\\d{11}";
                Pattern p = Pattern.compile(regexPhoneNo, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
                Matcher matcher = p.matcher(msg);
                while (matcher.find()) {
                    // Copied into a final local so that each span's click handler dials its own
                    // matched number.
                    final String text = msg.subSequence(matcher.start(), matcher.end()).toString();
                    ClickSpan clickSpan = new ClickSpan("#86A6F6") {
                        @Override
                        public void onClick(View widget) {
                            showPhoneDialog(text);
                        }
                    };
                    builder.setSpan(clickSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Smiley replacement runs on the builder that already holds the phone spans.
                viewHolder.content.setText(SmileyParser.replace(context, builder, viewHolder.content));
            } else {
                try {
                    JSONObject obj = new JSONObject(msg);
                    // optString returns "" for a missing key, so a JSON body with no type falls to
                    // the plain-text branch further down.
                    final String type = obj.optString("type");
                    if (!TextUtils.isEmpty(type)) {
                        // These two types are shown as a fixed sentence built here, which ends
                        // with the sender's mobile number. Only that number is made clickable.
                        if("kjzx".equals(type) || "tuangou".equals(type)){
                            viewHolder.content.setVisibility(View.VISIBLE);
                            viewHolder.priceLayout.setVisibility(View.GONE);
                            viewHolder.carLayout.setVisibility(View.GONE);
                            String phone = obj.optString("mobile");
                            String text = "";
                            String city;
                            if ("kjzx".equals(type)) {
                                text = "嗨,这款车这个价能卖吗?最近有什么优惠吗?你可以加我微信或者打我电话:" + phone;
                            } else {
                                city = obj.optString("regionName");
                                text = "你好,我打算在" + city + "买这款车。有团购活动的话,麻烦打我电话:" + phone;
                            }
                            viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
                            SpannableStringBuilder builder = new SpannableStringBuilder(text);
                            final String finalPhone = phone;
                            ClickSpan clickSpan = new ClickSpan("#86A6F6") {
                                @Override
                                public void onClick(View widget) {
                                    showPhoneDialog(finalPhone);
                                }
                            };
                            // The span starts just after the three characters of "电话:" and runs to
                            // the end, which is exactly the phone number. For example, if "电话:"
                            // starts at index 30 and the number has 11 digits, the span is [33,
                            // 44). An empty mobile gives an empty span.
                            builder.setSpan(clickSpan, text.indexOf("电话:") + 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewHolder.content.setText(builder);
                        }else {
                            // Car card: zxcx fills it from the dealer and model fields and shows
                            // askTitle. serial fills it from the serial fields and hides askTitle.
                            if ("zxcx".equals(type) || "serial".equals(type)) {
                                viewHolder.content.setVisibility(View.GONE);
                                viewHolder.priceLayout.setVisibility(View.GONE);
                                viewHolder.carLayout.setVisibility(View.VISIBLE);
                                if ("zxcx".equals(type)) {
                                    viewHolder.serialPrice.setText(obj.optString("dealerPrice", ""));
                                    viewHolder.serialName.setText(obj.optString("modelName", ""));
                                    viewHolder.askTitle.setVisibility(View.VISIBLE);
                                    ImageLoader.load(obj.optString("modelPic"), viewHolder.serialPic, imgConfig, null);
                                } else if ("serial".equals(type)) {
                                    viewHolder.serialPrice.setText(obj.optString("serialPrice"));
                                    viewHolder.serialName.setText(obj.optString("serialName"));
                                    ImageLoader.load(obj.optString("serialPic"), viewHolder.serialPic, imgConfig, null);
                                    viewHolder.askTitle.setVisibility(View.GONE);
                                }
                            } else if ("xdj".equals(type) || "model".equals(type)) {
                                viewHolder.content.setVisibility(View.GONE);
                                viewHolder.priceLayout.setVisibility(View.VISIBLE);
                                viewHolder.carLayout.setVisibility(View.GONE);
                                viewHolder.askTitle.setVisibility(View.GONE);
                                CustomerItem model = JsonUtil.fromJson(obj, CustomerItem.class);
                                ImageLoader.load(model.getModelPic(), viewHolder.modelPic, imgConfig, null);
                                viewHolder.regionName.setText(model.getRegionName());
                                viewHolder.modelName.setText(model.getModelName());
                                viewHolder.modelPrice.setText(model.getModelPrice());
                                // All four expected-price and discount views are reset to visible
                                // first, because a recycled holder may have hidden them. The model
                                // branch hides a pair again when its value is empty.
                                viewHolder.userPrice.setVisibility(View.VISIBLE);
                                viewHolder.userPriceTv.setVisibility(View.VISIBLE);
                                viewHolder.discount.setVisibility(View.VISIBLE);
                                viewHolder.discountTv.setVisibility(View.VISIBLE);
                                if ("model".equals(type)) {
                                    viewHolder.userName.setText(model.getUserName() + "发起了砍价");
                                    viewHolder.modelPrice.setTextColor(Color.parseColor("#F95e59"));
                                    viewHolder.askPriceHint.setVisibility(View.GONE);
                                    viewHolder.localPrice.setVisibility(View.GONE);
                                    viewHolder.localPriceTxt.setVisibility(View.GONE);
                                    viewHolder.priceBottomLayout.setVisibility(View.VISIBLE);
                                    viewHolder.lowestModelPrice.setText(model.getLowestModelPrice());
                                    if(TextUtils.isEmpty(model.getDiscount())){
                                        viewHolder.discountTv.setVisibility(View.GONE);
                                        viewHolder.discount.setVisibility(View.GONE);
                                    }else {
                                        viewHolder.discount.setText(model.getDiscount());
                                    }
                                    if(TextUtils.isEmpty(model.getUserPrice())){
                                        viewHolder.userPriceTv.setVisibility(View.GONE);
                                        viewHolder.userPrice.setVisibility(View.GONE);
                                    }else {
                                        viewHolder.userPrice.setText(model.getUserPrice());
                                    }
                                } else {
                                    viewHolder.userName.setText(model.getUserName() + "想询问最低价");
                                    viewHolder.modelPrice.setTextColor(Color.parseColor("#999999"));
                                    viewHolder.askPriceHint.setVisibility(View.VISIBLE);
                                    viewHolder.localPrice.setVisibility(View.VISIBLE);
                                    viewHolder.localPriceTxt.setVisibility(View.VISIBLE);
                                    viewHolder.priceBottomLayout.setVisibility(View.GONE);
                                    // Concatenating with "" turns whatever getLocalPrice returns
                                    // into text for setText.
                                    viewHolder.localPrice.setText(model.getLocalPrice() + "");
                                }
                            } else {
                                // A JSON body with an unrecognised type shows a fixed notice
                                // instead of its raw text.
                                viewHolder.content.setVisibility(View.VISIBLE);
                                viewHolder.priceLayout.setVisibility(View.GONE);
                                viewHolder.carLayout.setVisibility(View.GONE);
                                viewHolder.content.setText("暂时无法接收此类型消息");
                            }
                        }
                    } else {//普通文本消息
                        viewHolder.content.setVisibility(View.VISIBLE);
                        viewHolder.priceLayout.setVisibility(View.GONE);
                        viewHolder.carLayout.setVisibility(View.GONE);
                        viewHolder.content.setText(SmileyParser.replace(context, msg, viewHolder.content));
                    }
                } catch (JSONException e) {//普通文本消息
                    viewHolder.content.setVisibility(View.VISIBLE);
                    viewHolder.carLayout.setVisibility(View.GONE);
                    viewHolder.priceLayout.setVisibility(View.GONE);
                    viewHolder.content.setText(SmileyParser.replace(context, msg, viewHolder.content));
                }
            }
        }
    }

    /**
     * Incoming text shows either plain text (textLayout) or a car card (carLayout). The only card
     * type it understands is serial, and any other type shows the fixed notice. Phone links use a
     * different colour from outgoing rows.
     */
    private void setReceiveText(ReceiveTextViewHolder viewHolder, UIMessage uiMessage) {
        String msg = uiMessage.getTextMessageContent().toString();
        if (!TextUtils.isEmpty(msg)) {
            viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
            if (!msg.startsWith("{")) {
                viewHolder.carLayout.setVisibility(View.GONE);
                viewHolder.textLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder builder = new SpannableStringBuilder(msg);
                //正则表达式，手机号码
                String regexPhoneNo = "\\d{11}";
                Pattern p = Pattern.compile(regexPhoneNo, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
                Matcher matcher = p.matcher(msg);
                while (matcher.find()) {
                    final String text = msg.subSequence(matcher.start(), matcher.end()).toString();
                    ClickSpan clickSpan = new ClickSpan("#4471e1") {
                        @Override
                        public void onClick(View widget) {
                            showPhoneDialog(text);
                        }
                    };
                    builder.setSpan(clickSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.content.setText(SmileyParser.replace(context, builder, viewHolder.content));
            } else {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String type = obj.optString("type");
                    if (!TextUtils.isEmpty(type)) {
                        // The card is shown first for any non-empty type, and the else branch
                        // below flips back to text when the type is not serial.
                        viewHolder.textLayout.setVisibility(View.GONE);
                        viewHolder.carLayout.setVisibility(View.VISIBLE);
                        if ("serial".equals(type)) {
                            CarItem serial = JsonUtil.fromJson(obj, CarItem.class);
                            ImageLoader.load(serial.getSerialPic(), viewHolder.carImg, imgConfig, null);
                            viewHolder.carName.setText(serial.getSerialName());
                            viewHolder.price.setText(serial.getSerialPrice());
                        } else {
                            viewHolder.textLayout.setVisibility(View.VISIBLE);
                            viewHolder.carLayout.setVisibility(View.GONE);
                            viewHolder.content.setText("暂时无法接收此类型消息");
                        }
                    } else {//普通文本消息
                        viewHolder.textLayout.setVisibility(View.VISIBLE);
                        viewHolder.carLayout.setVisibility(View.GONE);
                        viewHolder.content.setText(SmileyParser.replace(context, msg, viewHolder.content));
                    }
                } catch (JSONException e) {//普通文本消息
                    viewHolder.textLayout.setVisibility(View.VISIBLE);
                    viewHolder.carLayout.setVisibility(View.GONE);
                    viewHolder.content.setText(SmileyParser.replace(context, msg, viewHolder.content));
                }

            }

            // The listener is attached for every non-empty body, even when carLayout is hidden. At
            // click time it parses the JSON again and opens the car series screen only for type
            // serial. Any exception, including a parse failure, is printed and otherwise ignored.
            final String message = msg;
            viewHolder.carLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.startsWith("{")) {
                        try {
                            JSONObject obj = new JSONObject(message);
                            String type = obj.optString("type");
                            if ("serial".equals(type)) {
                                CarItem carItem = JsonUtil.fromJson(obj, CarItem.class);
                                JumpUtils.jump2CarseriesActivity(context, carItem.getSerialId(), carItem.getSerialName(),
                                        carItem.getSerialPic(), carItem.getType(), carItem.getSerialPrice());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Outgoing rows use the logged-in account's avatar and incoming rows use the targetHeader
     * given to the constructor.
     */
    private void setAvatar(MyViewHolder viewHolder, boolean isSend) {
        if (isSend) {
            ImageLoader.load(myHeader, viewHolder.headIcon, headerConfig, null);
        } else {
            ImageLoader.load(targetHeader, viewHolder.headIcon, headerConfig, null);
        }
    }

    /**
     * An empty string from getMessageTime hides the header, so rows close in time to the one
     * before show no timestamp.
     */
    private void setTime(MyViewHolder viewHolder, int position) {
        String time2 = getMessageTime(position);
        if (!TextUtils.isEmpty(time2)) {
            viewHolder.time.setText(time2);
            viewHolder.time.setVisibility(View.VISIBLE);
        } else {
            viewHolder.time.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the local copy when there is one, otherwise the remote URI. Tapping opens
     * ConversationImageActivity with the remote URI under the bundle key "url".
     */
    private void setReceiveImgLayout(ReceiveImgViewHolder viewHolder, UIMessage uiMessage) {
        final ImageMessage imageMessage = (ImageMessage) uiMessage.getContent();
        loadImg(imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri(), viewHolder.imageView);
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(String.valueOf(imageMessage.getRemoteUri()))) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("url", imageMessage.getRemoteUri());
                    IntentUtils.startActivity(context, ConversationImageActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Outgoing image row: the thumbnail, a send-status overlay, and a tap that opens the full
     * image.
     */
    private void setSendImgLayout(SendImgViewHolder viewHolder, final UIMessage uiMessage) {
        final ImageMessage imageMessage = (ImageMessage) uiMessage.getContent();
        Uri uri;
        if (imageMessage.getLocalUri() == null) {
            uri = imageMessage.getRemoteUri();
        } else {
            uri = imageMessage.getLocalUri();
        }
        loadImg(uri, viewHolder.imageView);

        // Each status branch sets the shadow, the progress bar and the error icon, since holders
        // are recycled. SENDING dims the image and shows progress, FAILED shows a tappable error
        // icon, and every other status clears both.
        Message.SentStatus sentStatus = uiMessage.getSentStatus();
        if (sentStatus == Message.SentStatus.SENDING) {
            viewHolder.imageView.showShadow(true);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.error.setVisibility(View.GONE);
        } else if (sentStatus == Message.SentStatus.FAILED) {
            viewHolder.imageView.showShadow(false);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.error.setVisibility(View.VISIBLE);
            viewHolder.error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the underlying Message to the owner. The adapter does not change the
                    // row itself, so the new status appears only once the list is updated and the
                    // row is rebound.
                    reSendImgListener.reSend(uiMessage.getMessage());
                }
            });
        } else {
            viewHolder.imageView.showShadow(false);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.error.setVisibility(View.GONE);
        }
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(String.valueOf(imageMessage.getRemoteUri()))) {
                    ToastUtils.show(context,"图片已过期");
                } else {
                    Bundle bundle = new Bundle();
                    // The remote URI is preferred when it is non-null and non-blank. Otherwise the
                    // local URI is opened, which still shows an image that has not been uploaded
                    // yet.
                    if (imageMessage.getRemoteUri() != null && !TextUtils.isEmpty(imageMessage.getRemoteUri().toString())) {
                        bundle.putParcelable("url", imageMessage.getRemoteUri());
                    } else {
                        bundle.putParcelable("url", imageMessage.getLocalUri());
                    }
                    IntentUtils.startActivity(context, ConversationImageActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Loads the URI into the view as a bitmap. Once it is decoded, the listener resizes the view's
     * layout params so the image keeps its aspect ratio within minSize and maxSize.
     */
    private void loadImg(Uri uri, final ImageView imageView) {
        Glide
                .with(context)
                .load(uri)
                .asBitmap()
                .listener(new RequestListener<Uri, Bitmap>() {
                              @Override
                              public boolean onException(Exception e, Uri uri, Target<Bitmap> target, boolean b) {
                                  return false;
                              }

                              @Override
                              public boolean onResourceReady(Bitmap bitmap, Uri uri, Target<Bitmap> target, boolean b, boolean b1) {
                                  // Returning true tells Glide the listener handled the result, so
                                  // a null bitmap is never set on the view.
                                  if (bitmap == null)
                                      return true;
                                  int width = bitmap.getWidth();
                                  int height = bitmap.getHeight();
                                  // scale is height over width, and it is used to recompute one
                                  // side whenever the other is clamped.
                                  float scale = (float) height / width;
                                  // Worked with maxSize 390 and minSize 165. A 1000x500 bitmap
                                  // (scale 0.5) clamps its width to 390 and its height to 195. A
                                  // 300x1200 bitmap (scale 4) keeps width 300, then its height
                                  // clamps to 390 and its width to 97, which is raised to 165. A
                                  // 100x50 bitmap becomes 165x82 and then 165x165.
                                  if (width >= maxSize) {
                                      width = maxSize;
                                      height = (int) (width * scale);
                                  } else if (width < minSize) {
                                      width = minSize;
                                      height = (int) (width * scale);
                                  }
                                  if (height >= maxSize) {
                                      height = maxSize;
                                      width = (int) (height / scale);
                                      if (width < minSize) {
                                          width = minSize;
                                      }
                                  } else if (height < minSize) {
                                      height = minSize;
                                  }
                                  // The existing params object is changed and then set again, so
                                  // the view lays itself out at the new size.
                                  ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                                  lp.width = width;
                                  lp.height = height;
                                  imageView.setLayoutParams(lp);
                                  // Returning false lets Glide go on to put the bitmap into the
                                  // view.
                                  return false;
                              }
                          }
                )
                .override(width, height)
                .into(imageView);
    }

    /**
     * Builds the timestamp header text for a row. It returns "" when the row has no positive sent
     * time, or when the row before has one and this row is less than five minutes after it.
     * Otherwise the text depends on how far back the message is, counted from local midnight.
     */
    private String getMessageTime(int pos) {
        String time = "";
        long receivedTime = uiMessageList.get(pos).getSentTime();
        long currentTime = System.currentTimeMillis();
        if (receivedTime > 0) {
            if (pos > 0) {
                long beforeTime = uiMessageList.get(pos - 1).getSentTime();
                // A negative gap, from rows out of time order, is also below the limit and hides
                // the header.
                if (beforeTime > 0 && (receivedTime - beforeTime) < 5 * 60 * 1000) {
                    return time;
                }
            }
            Calendar now = Calendar.getInstance();
            // Milliseconds since local midnight. The largest value, 86,399,000, still fits in an
            // int. For example, at 10:00 this is 36,000,000.
            long ms = (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000;
            // With now at 10:00 and ms 36,000,000, a message sent at 09:00 is 3,600,000 ms ago and
            // shows "09:00". One sent at 21:00 the day before is 46,800,000 ms ago, which is past
            // ms but under ms plus one day, so it shows "昨天21:00".
            if (currentTime - receivedTime < ms) {
                // Locale.US keeps the digits ASCII. The hour is formatted in the device's default
                // time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                time = sdf.format(receivedTime);
            } else if (currentTime - receivedTime < (ms + 24 * 60 * 60 * 1000)) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                time = "昨天" + sdf.format(receivedTime);
            } else if (currentTime - receivedTime < (ms + 2 * 24 * 60 * 60 * 1000)) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                time = "前天" + sdf.format(receivedTime);
            } else {
                // Anything older than the day before yesterday gets the full date and time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月dd日 HH:mm", Locale.US);
                time = sdf.format(receivedTime);
            }
        }
        return time;
    }


    /**
     * Base holder for every row kind. Each of the six layouts must contain R.id.header and
     * R.id.time_tv, because setAvatar and setTime run for all of them.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView headIcon;
        TextView time;


        MyViewHolder(View view) {
            super(view);
            headIcon = (ImageView) view.findViewById(R.id.header);
            time = (TextView) view.findViewById(R.id.time_tv);
        }
    }

    /**
     * Holds the views of all three outgoing text shapes at once: the plain content view, the car
     * card under carLayout and the price card under priceLayout. setSendText toggles between them.
     */
    private class SendTextViewHolder extends MyViewHolder {
        TextView content;
        TextView localPrice,localPriceTxt;
        TextView userName, regionName, modelName, modelPrice;
        TextView userPrice;
        TextView discount;
        TextView userPriceTv;
        TextView lowestModelPrice;
        TextView discountTv;
        TextView askPriceHint;
        ImageView modelPic;
        TextView serialName, serialPrice;
        ImageView serialPic;
        RelativeLayout priceLayout, carLayout,priceBottomLayout;
        TextView askTitle;

        SendTextViewHolder(View view) {
            super(view);
            content = (TextView) view.findViewById(R.id.content);
            userName = (TextView) view.findViewById(R.id.tv_user_name);
            regionName = (TextView) view.findViewById(R.id.tv_city);
            modelPic = (ImageView) view.findViewById(R.id.iv_price_car_pic);
            modelName = (TextView) view.findViewById(R.id.tv_price_name);
            modelPrice = (TextView) view.findViewById(R.id.tv_price_office);
            localPrice = (TextView) view.findViewById(R.id.tv_price_local);
            localPriceTxt = (TextView) view.findViewById(R.id.tv_price_local_text);
            askPriceHint = (TextView) view.findViewById(R.id.tv_ask_price_hint);
            lowestModelPrice = (TextView) view.findViewById(R.id.tv_price_local_low);
            userPrice = (TextView) view.findViewById(R.id.tv_price_expected);
            discount = (TextView) view.findViewById(R.id.tv_price_discount);
            userPriceTv = (TextView) view.findViewById(R.id.tv_price_expected_text);
            discountTv = (TextView) view.findViewById(R.id.tv_price_discount_text);
            priceLayout = (RelativeLayout) view.findViewById(R.id.rl_price_send_layout);
            priceBottomLayout = (RelativeLayout) view.findViewById(R.id.rl_price_bottom_layout);
            carLayout = (RelativeLayout) view.findViewById(R.id.rl_car_send_layout);
            serialName = (TextView) view.findViewById(R.id.tv_car_name);
            serialPrice = (TextView) view.findViewById(R.id.price);
            serialPic = (ImageView) view.findViewById(R.id.iv_car_pic);
            askTitle = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Incoming text holder with the plain-text container and the serial car card that
     * setReceiveText switches between.
     */
    private class ReceiveTextViewHolder extends MyViewHolder {
        TextView content, carName, price;
        ImageView carImg;
        RelativeLayout carLayout,textLayout;

        ReceiveTextViewHolder(View view) {
            super(view);
            content = (TextView) view.findViewById(R.id.content);
            carImg = (ImageView) view.findViewById(R.id.iv_car_pic);
            carName = (TextView) view.findViewById(R.id.tv_car_name);
            price = (TextView) view.findViewById(R.id.price);
            carLayout = (RelativeLayout) view.findViewById(R.id.rl_car_receive_layout);
            textLayout = (RelativeLayout) view.findViewById(R.id.receive_text_layout);
        }
    }

    /**
     * Adds no views, since unsupported rows bind only the time header and the avatar.
     */
    private class UnDefineMSGViewHolder extends MyViewHolder {

        UnDefineMSGViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * error is the tappable icon shown when a send has failed. progressBar is shown only while the
     * image is sending.
     */
    private class SendImgViewHolder extends MyViewHolder {
        BubbleImageView imageView;
        ProgressBar progressBar;
        private ImageView error;

        SendImgViewHolder(View view) {
            super(view);
            imageView = (BubbleImageView) view.findViewById(R.id.image);
            progressBar = (ProgressBar) view.findViewById(R.id.send_pb);
            error = (ImageView) view.findViewById(R.id.error_img);
        }
    }

    private class ReceiveImgViewHolder extends MyViewHolder {
        ImageView imageView;

        ReceiveImgViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
        }
    }

    /**
     * Callback that receives the Message of an outgoing image row whose send failed, when the user
     * taps its error icon.
     */
    interface ReSendImgListener {
        void reSend(Message message);
    }

    /**
     * Stores the callback used by the error icon on FAILED image rows.
     */
    void setReSendImgListener(ReSendImgListener listener) {
        reSendImgListener = listener;
    }

    /**
     * Asks the user to confirm before calling a number tapped in a text row. The positive button
     * starts ACTION_CALL, which places the call without the dialer step and needs the CALL_PHONE
     * permission. It does nothing when the phone string is empty.
     */
    private void showPhoneDialog(final String phone) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("确认")
                .setMessage("确认拨打电话:"+phone+"?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(phone)) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            context.startActivity(intent);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog.
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }
}
