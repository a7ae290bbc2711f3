// Stand-in for the WeChat SDK's WXMediaMessage: the message the app shares, with a title, a
// description, a thumbnail and a media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	/**
	 * Empty here, unlike the real interface, which declares checkArgs, type and serialization
	 * methods.
	 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
