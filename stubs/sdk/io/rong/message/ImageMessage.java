// Stand-in for the RongCloud IM SDK (io.rong.message.ImageMessage): an image message body (local file and, once
// sent, the remote address; no separate thumbnail is made).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private final Uri localUri;
    private Uri remoteUri;

    private ImageMessage(Uri localUri) {
        this.localUri = localUri;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(localUri);
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    /** Address of the uploaded image, or null while it has not been uploaded. */
    public Uri getMediaUrl() {
        return remoteUri;
    }
}
