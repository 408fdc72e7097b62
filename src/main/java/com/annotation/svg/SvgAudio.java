/*
 * Holds one audio clip reference, made of a resource key, MIME type, local file path and level,
 * which getSummary writes out as an audio element. completeChildren asks modelCallback to resolve
 * the resource key into a local path. collectResources reports the key and path pair only once
 * that file exists on disk, and copyFrom copies all four fields from another audio element.
 */
package com.annotation.svg;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class SvgAudio extends SvgElement {
	private float audioLevel = 1;
	private String resourceKey = null;
	/**
	 * Default written to the type attribute unless setMimeType replaces it.
	 */
	private String mimeType = "audio/3gpp";
	private String localPath = null;

	public void setAudioLevel(float audioLevel) {
		this.audioLevel = audioLevel;
	}

	public void setResourceKey(String url) {
		this.resourceKey = url;
	}
	
	public String getResourceKey() {
		return this.resourceKey;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public String getMimeType() {
		return this.mimeType;
	}
	
	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	@Override
	public ElementType getType() {
		return ElementType.svgAudio;
	}

	@Override
	public void copyFrom(SvgElement other) {
		super.copyFrom(other);
		if (other instanceof SvgAudio) {
			SvgAudio audio = (SvgAudio) other;
			mimeType = audio.mimeType;
			resourceKey = audio.resourceKey;
			audioLevel = audio.audioLevel;
			localPath = audio.localPath;
		}	
	}
	
	@Override
	public boolean collectResources(ArrayList<String> resoucreKeyList, ArrayList<String> localPathList) {
		boolean result;
		
		// Null lists return false and stay untouched; otherwise both lists are cleared and get at
		// most one entry each, the key and path pair, only when both are set and the file exists.
		if(null == resoucreKeyList || null == localPathList) return false;
		resoucreKeyList.clear();
		localPathList.clear();
		result = false;
		if(localPath != null && resourceKey != null && (new File(localPath)).exists()) {
			resoucreKeyList.add(resourceKey);
			localPathList.add(localPath);
			result = true;
		}	
		return result;
	}
	

	@Override
	public ShapeDrawStyle getDrawStyle() {
		return ShapeDrawStyle.None;
	}
	
	@Override
	public String getDescription() {
		if (attributes == null || attributes.size() == 0) {
			return "";
		}

		// These keys are removed from attributes for good, since getSummary writes type and
		// xlink:href from the fields; a second call sees the reduced map.
		attributes.remove("x");
		attributes.remove("y");
		attributes.remove("type");
		attributes.remove("xlink:href");

		if (attributes.size() == 0) {
			return "";
		}
		
		Boolean first = true;
		StringBuffer stringBuffer = new StringBuffer();

		// Only the first pair gets a leading space and each pair ends with one; a single begin
		// entry with value a yields begin="a" wrapped in single spaces.
		for (Map.Entry<String, String> obj : attributes.entrySet()) {
			Object key = obj.getKey();
			String value = obj.getValue();
			if (first) {
				first = false;
				stringBuffer.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
			} else {
				stringBuffer.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
			}
		}
		return stringBuffer.toString();
	}
	
	@Override
	public String getSummary() { 
		 
		StringBuffer sb = new StringBuffer();
		sb.append("<audio ");
		String description = getDescription();
		if(description.length() > 0 ) {
			sb.append(description);
		}
		// An id comes from the tag only when attributes carry none; an untagged element instead
		// begins on a click of its parent, so parent tag b gives begin="b.click".
		if(getTag() != null && getTag().length() > 0 && !getAttributes().containsKey("id")) {
			sb.append(" id=\"");
			sb.append(getTag());
			sb.append("\" ");
		}
		if(getTag() == null && getParent() != null && getParent().getTag() != null) {
			sb.append("begin=\"");
			sb.append(getParent().getTag());
			sb.append(".click\" ");
		}
		// audioLevel is printed with Float.toString, so the default appears as 1.0; a null
		// resource key writes an empty href.
		sb.append("audio-level=\"").append(audioLevel).append("\" ");
		sb.append(String.format(Locale.US, "type=\"%s\" ", getMimeType()));
		sb.append(String.format(Locale.US, "xlink:href=\"%s\" ", getResourceKey()!=null? getResourceKey() : ""));
		sb.append(" />");
		
		return sb.toString();
	} 
	
	@Override
	public void completeChildren(final Interactor.Callback<Void> callback) {
		// Without modelCallback, callback completes at once and localPath is left unchanged.
		if (null == modelCallback) {
			callback.onCompleted(null);
			return;
		}

		// The resolved path replaces localPath; on error localPath is kept and callback still
		// completes, so the caller goes on either way.
		modelCallback.getResourcePath(getUniqueId(), resourceKey, new Interactor.Callback<String>() {
			@Override
			public void onCompleted(String path) {
				SvgAudio.this.localPath = path;
				callback.onCompleted(null);
			}

			@Override
			public void onError(int code, String reason) {
				callback.onCompleted(null);
			}
		});
	}
}
