/*
 * Stand-in (not the real WeChat open SDK): the content of a share.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** What is shared: a web page or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
