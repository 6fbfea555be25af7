/*
 * Turns a list of name/value pairs into a multipart HTTP entity. Pairs whose name starts with
 * "filename=" become JPEG file parts, and all others become text parts.
 */
package app.media;

import android.net.Uri;

import com.solvavo.android.KonyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

final public class MultipartFormBuilder{
	
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	
	/**
	 * Stores the given list itself, not a copy, so later changes to it show up in the next
	 * toMultipartEntity call.
	 */
	public final void setParams(List<NameValuePair> params) {
		this.params = params;
	}
	
	public final HttpEntity toMultipartEntity() {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		try {
			for (int i = 0; i < params.size(); i++) {
				BasicNameValuePair param = (BasicNameValuePair) params.get(i);
				String name = param.getName();
				if (name.startsWith("filename=")) {
					String value = param.getValue();
	  		    	Uri uri = Uri.parse(value);
	  		    	File file = new File(uri.getPath());
  		    		if (file.exists()) {
  		    			builder.addBinaryBody(name.substring(name
		  		    			.indexOf("=") + 1),
  		    					file,
                                ContentType.IMAGE_JPEG,
  		    					file.getName());
  		    		}
				} else {
  		            builder.addTextBody(name, param.getValue());
	  		    }
  		    }
		}catch(Exception e) {
			// Any failure, such as a pair that isn't a BasicNameValuePair or a null list, is
			// logged and yields null instead of a partial entity.
			KonyApplication.getInstance().log(2,"MultiPartHttpPost",e.getMessage());
			return null; 
		}
		return builder.build();
	}
}
