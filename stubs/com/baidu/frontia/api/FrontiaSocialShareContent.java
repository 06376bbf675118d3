// Stand-in for Baidu Frontia (com.baidu.frontia.api.FrontiaSocialShareContent): what is shared.
// No share leaves this device, so nothing reads it back.
package com.baidu.frontia.api;

import android.graphics.Bitmap;
import android.net.Uri;

public class FrontiaSocialShareContent {
	public void setTitle(String title) {
	}

	public void setContent(String content) {
	}

	public void setLinkUrl(String linkUrl) {
	}

	public void setImageData(Bitmap imageData) {
	}

	public void setImageUri(Uri imageUri) {
	}
}
