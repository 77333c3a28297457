/*
 * Renders one conversation row: the peer's avatar and nickname, a preview of the latest message, a
 * relative time, a colored advisor-level badge and an unread count. Conversations come from the
 * BaseAdapter item list, while peer profiles sit in a separate list set by setImUserList. Each row
 * finds its profile by matching the conversation's target id against each profile's IM id. Tapping
 * a row opens ConversationActivity with the target id, avatar URL, nickname and from=1. Text
 * previews that start with "{" and carry a "type" field are replaced by fixed phrases; other text
 * goes through SmileyParser.
 */
package cn.com.drabevan.android.browser.rongim;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.rongim.face.SmileyParser;
import cn.com.drabevan.android.browser.rongim.model.IMUser;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.fentara.android.browser.utils.IntentUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ConversationListAdapter extends BaseAdapter<Conversation> {
    /**
     * Null until setImUserList is called; getIMUser then finds no profile, and bindView falls back
     * to an empty bean.
     */
    private List<IMUser.ListBean> imUserList;

    private LayoutInflater mInflater;
    private Activity mContext;
    private String mUserId;

    public ConversationListAdapter(Activity context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mUserId = RongImManager.getInstants().getUserid();
        // Both the placeholder and the failure image are the default head drawable, so rows whose
        // avatar URL is missing or fails still show a head. This sets the field declared at the
        // end of the class.
        config = new ImageLoaderConfig.Builder()
                .setImageDefault(R.drawable.app_user_def_head)
                .setImageOnFail(R.drawable.app_user_def_head)
                .build();
    }

    public List<IMUser.ListBean> getImUserList() {
        return imUserList;
    }

    /**
     * Linear scan where the first profile whose IM id equals the row's target id wins; bindView
     * may call it twice per row.
     */
    private IMUser.ListBean getIMUser(int possition) {
        String targetId = getItem(possition).getTargetId();
        if (imUserList != null) {
            for (IMUser.ListBean imUser : imUserList) {
                if (imUser.getImId().equals(targetId)) {
                    return imUser;
                }
            }
        }
        return null;
    }

    public void setImUserList(List<IMUser.ListBean> imUserList) {
        this.imUserList = imUserList;
    }

    @Override
    protected View newView(Context context, int i, ViewGroup viewGroup) {
        return mInflater.inflate(R.layout.rc_conversation_list_item, null);
    }

    @Override
    protected void bindView(View view, final int pos, Conversation conversation) {
        // Rows with no matching profile bind against a fresh empty bean, so the getters below are
        // called on an object rather than on null.
        final IMUser.ListBean imUser = getIMUser(pos) == null ? new IMUser.ListBean() : getIMUser(pos);
        final String headerUrl = imUser.getHeadUrl();
        final String name = imUser.getNick();
        UniversalImageLoader.load(headerUrl, (ImageView) view.findViewById(R.id.header), config);
        // The target id is read again from getItem(pos) at click time, while the avatar URL and
        // name are fixed when the row is bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundlea = new Bundle();
                bundlea.putString("targetId", getItem(pos).getTargetId());
                bundlea.putString("targetHeader", headerUrl);
                bundlea.putString("targetName", name);
                bundlea.putInt("from", 1);
                IntentUtils.startActivity(mContext, ConversationActivity.class, bundlea);
            }
        });
        ((TextView) view.findViewById(R.id.name)).setText(TextUtils.isEmpty(imUser.getNick()) ? "" : imUser.getNick());
        TextView infoTv = (TextView) view.findViewById(R.id.info);
        MessageContent content = getItem(pos).getLatestMessage();
        if (content instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) content;
            if (textMessage.getContent() != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder(textMessage.getContent());
                // JSON is recognised only by a leading "{"; text that fails to parse falls back to
                // the smiley-rendered plain text. For example, type "serial" with no serialName
                // shows "某车系的报价".
                if (builder.toString().startsWith("{")) {
                    //特殊消息
                    try {
                        JSONObject jsonObject = new JSONObject(builder.toString());
                        String category = jsonObject.optString("type");
                        if (!TextUtils.isEmpty(category)) {
                            if ("tuangou".equals(category) || "zxcx".equals(category)) {
                                infoTv.setText("嗨，我看上了这款车，有优惠吗？");
                            } else if ("xdj".equals(category) || "kjzx".equals(category) || "model".equals(category)) {
                                infoTv.setText("这个价格能拿到这款车吗？");
                            } else if ("serial".equals(category)) {
                                String serialName = jsonObject.optString("serialName", "");
                                if (TextUtils.isEmpty(serialName)) {
                                    serialName = "某车系";
                                }
                                infoTv.setText(serialName + "的报价");
                            }
                        } else {
                            infoTv.setText(SmileyParser.replace(mContext, builder, infoTv));
                        }
                    } catch (Exception e) {
                        infoTv.setText(SmileyParser.replace(mContext, builder, infoTv));
                    }
                } else {
                    infoTv.setText(SmileyParser.replace(mContext, builder, infoTv));
                }
            } else {
                infoTv.setText("");
            }
        } else if (conversation.getLatestMessage() instanceof ImageMessage) {
            infoTv.setText("[图片]");
        } else {
            infoTv.setText("暂不支持的消息类型");
        }

        ((TextView) view.findViewById(R.id.time)).setText(TextUtils.isEmpty(getMessageTime(pos)) ? "" : getMessageTime(pos));
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        // An empty level hides the badge. Each of the six known level strings picks its own
        // background and color pair, and any other level falls back to the first pair.
        if(TextUtils.isEmpty(imUser.getLevel())){
            titleTv.setVisibility(View.GONE);
        }else {
            if (imUser.getLevel().equals("资深顾问")) {
                titleTv.setBackgroundResource(R.drawable.rc_im_list_corner_1);
                titleTv.setTextColor(mContext.getResources().getColor(R.color.rc_title_1));
            } else if (imUser.getLevel().equals("金牌顾问")) {
                titleTv.setBackgroundResource(R.drawable.rc_im_list_corner_2);
                titleTv.setTextColor(mContext.getResources().getColor(R.color.rc_title_2));
            } else if (imUser.getLevel().equals("五星顾问")) {
                titleTv.setBackgroundResource(R.drawable.rc_im_list_corner_3);
                titleTv.setTextColor(mContext.getResources().getColor(R.color.rc_title_3));
            } else if (imUser.getLevel().equals("银牌顾问")) {
                titleTv.setBackgroundResource(R.drawable.rc_im_list_corner_4);
                titleTv.setTextColor(mContext.getResources().getColor(R.color.rc_title_4));
            } else if (imUser.getLevel().equals("砖石顾问")) {
                titleTv.setBackgroundResource(R.drawable.rc_im_list_corner_5);
                titleTv.setTextColor(mContext.getResources().getColor(R.color.rc_title_5));
            } else if (imUser.getLevel().equals("皇冠顾问")) {
                titleTv.setBackgroundResource(R.drawable.rc_im_list_corner_6);
                titleTv.setTextColor(mContext.getResources().getColor(R.color.rc_title_6));
            } else {
                titleTv.setBackgroundResource(R.drawable.rc_im_list_corner_1);
                titleTv.setTextColor(mContext.getResources().getColor(R.color.rc_title_1));
            }
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(imUser.getLevel());
        }

        int unReadCount = getItem(pos).getUnreadMessageCount();
        TextView messageRedDot = (TextView) view.findViewById(R.id.tv_message_red_dot);
        if (unReadCount > 0) {
            // The count is capped for display: 5 shows "5", and 1000 shows "999+".
            messageRedDot.setText(unReadCount > 999 ? "999+" : unReadCount + "");
            messageRedDot.setVisibility(View.VISIBLE);
        } else {
            messageRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the conversation object's hashCode rather than from the position.
        return getItem(position).hashCode();
    }

    /**
     * Buckets a message by elapsed time measured against local midnight on the device clock. At
     * 10:30:00, todayAllSecond is 37,800,000 ms. A message 2 h old (7,200,000 ms) shows "HH:mm".
     * One 20 h old (72,000,000 < 124,200,000) shows "昨天", and one 50 h old (180,000,000 <
     * 210,600,000) shows "前天". Anything older shows yyyy-MM-dd. The int products stay under 2^31:
     * at most 86,399,000 and 172,800,000.
     */
    private String getMessageTime(int possition) {
        String messageTime = null;
        long receivedTime = getItem(possition).getSentTime();
        long currentTime = System.currentTimeMillis();
        if (receivedTime > 0) {
            Calendar todayCalendar = Calendar.getInstance();
            long todayAllSecond = (todayCalendar.get(Calendar.HOUR_OF_DAY) * 3600 + todayCalendar.get(Calendar.MINUTE) * 60 + todayCalendar.get(Calendar.SECOND)) * 1000;
            boolean todayFlag = (currentTime - receivedTime) < todayAllSecond;
            boolean yesterdayFlag = (currentTime - receivedTime) < (todayAllSecond + 24 * 3600 * 1000);
            boolean theDayBeforeYesterdayFlag = (currentTime - receivedTime) < (todayAllSecond + 24 * 3600 * 1000 * 2);

            if (todayFlag) {
                SimpleDateFormat currentSimpleDateFormat = new SimpleDateFormat("HH:mm");
                messageTime = currentSimpleDateFormat.format(receivedTime);
            } else if (yesterdayFlag) {
                messageTime = "昨天";
            } else if (theDayBeforeYesterdayFlag) {
                messageTime = "前天";
            } else {
                SimpleDateFormat currentSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                messageTime = currentSimpleDateFormat.format(receivedTime);
            }
        }
        return messageTime;
    }
    /**
     * Avatar loading config, assigned in the constructor and passed to UniversalImageLoader for
     * every row.
     */
    private ImageLoaderConfig config;
}
