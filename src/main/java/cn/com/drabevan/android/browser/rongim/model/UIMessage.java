/*
 * Wraps an IM message for list display: obtain copies the routing, direction, status, time and
 * content fields into a new instance and keeps the source message. Sent status is then read live
 * from the source, while the text form of the content is built once and cached.
 */
package cn.com.drabevan.android.browser.rongim.model;

import android.text.SpannableStringBuilder;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * 列表显示用的消息（同融云IMKit的UIMessage）：复制原消息的字段，并保留原消息
 */
public class UIMessage extends Message {
	private Message mMessage;
	private SpannableStringBuilder textMessageContent;

	public static UIMessage obtain(Message message) {
		// Fields not copied below keep their Message defaults on the wrapper.
		UIMessage uiMessage = new UIMessage();
		uiMessage.mMessage = message;
		uiMessage.setConversationType(message.getConversationType());
		uiMessage.setTargetId(message.getTargetId());
		uiMessage.setMessageId(message.getMessageId());
		uiMessage.setMessageDirection(message.getMessageDirection());
		uiMessage.setSenderUserId(message.getSenderUserId());
		uiMessage.setSentStatus(message.getSentStatus());
		uiMessage.setSentTime(message.getSentTime());
		uiMessage.setContent(message.getContent());
		return uiMessage;
	}

	public Message getMessage() {
		return mMessage;
	}

	/**
	 * 发送状态随原消息变化（发送失败后刷新列表即显示重发）
	 */
	@Override
	public Message.SentStatus getSentStatus() {
		return mMessage == null ? super.getSentStatus() : mMessage.getSentStatus();
	}

	/**
	 * 文本消息的内容，非文本消息为空
	 */
	public SpannableStringBuilder getTextMessageContent() {
		// Built on the first call and reused afterwards, so spans that callers add persist, but
		// later content changes are not picked up; non-text content or null text gives an empty
		// builder.
		if (textMessageContent == null) {
			String text = null;
			if (getContent() instanceof TextMessage) {
				text = ((TextMessage) getContent()).getContent();
			}
			textMessageContent = new SpannableStringBuilder(text == null ? "" : text);
		}
		return textMessageContent;
	}
}
