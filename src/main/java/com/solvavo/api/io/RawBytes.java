/*
 * Wraps one piece of content for the JavaScript side (a file, stream, bitmap, uri, byte array or
 * char array) together with an integer type code that the accessors switch on. The detecting
 * constructor picks the code from the runtime class. getText, openInputStream2, getPath and copy
 * handle only the codes they know and return null for the rest. Byte and char arrays get extra
 * care: getByteArray, getCharArray and copy hand out fresh arrays, while clear and setContent
 * overwrite the old array with '0' before dropping it. createJSObject caches one script object
 * until clear resets it.
 */
package com.solvavo.api.io;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RawBytes extends KonyJSObject {
  public static final int CONTENT_TYPE_BYTE_ARRAY   = 1005;
  public static final int CONTENT_TYPE_CHAR_ARRAY   = 1007;
    
    /**
     * Holds the wrapped value; its runtime class must match contentType, because the accessors
     * cast it without checking.
     */
    private Object content = null;
    /**
     * Type code chosen by the detecting constructor or passed in; 0 means nothing was detected,
     * and clear resets it to 0.
     */
    private int contentType = 0;
    /**
     * Cached script object, built once by createJSObject and guarded by this instance's lock.
     */
    private KonyJSObject jsObject = null;
    /**
     * Matched by reference, not equals, in the detecting constructor, so entries must stay string
     * literals and lower case; an extension of "TXT" would not match.
     */
    private static final String[] textExtensions = {"txt", "json", "html", "htm", "xml", "log"}; 
    private static String TAG = "RawBytes";


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so only array content is cloned; for any other type this returns null
        // instead of throwing.
        return copy();
    }

    public RawBytes(Object c) {
        // The literal 0 widens to long, so this calls the detecting constructor with handle 0, not
        // the three-argument one.
        this(c, 0);
    }
    
    /**
     * @param c the content object
     * @param contentType the content type of this object
     * @param handle value stored in the inherited handle field
     */
    public RawBytes(Object c, int contentType, long handle) {
    	// Stores the content as given with no class check; this is the only path to type 1006,
    	// which the detecting constructor never assigns.
    	this.content = c;
    	this.contentType = contentType;
        this.handle = handle;
    }

    /**
     * Detects the content type from the class of the given object.
     * @param c the content object
     * @param handle value stored in the inherited handle field
     */
    public RawBytes(Object c,long handle) {
        this.content = c;
        this.handle = handle;
        // Any class not listed below leaves contentType at 0, so most accessors later return null
        // for it.
        if (c instanceof File) {
            // generic file
            contentType = 1002;

            //Check if it is supported extension by brute force
            String filepath = ((File) c).getName();
            // A file name with no dot gets an empty extension, which matches no entry and keeps
            // type 1002.
            int start = filepath.lastIndexOf(".");
            String extn;
            if (start != -1)
                extn = filepath.substring(start + 1).intern();
            else
                extn = "".intern();
            for (int i = 0, m = textExtensions.length; i < m; i++) {
                // Works only because both sides are interned: the extension is interned above and
                // the array entries are string literals. Only the text after the last dot is
                // compared, so "a.tar.txt" yields "txt" and becomes type 1000.
                if (extn == textExtensions[i]) {
                    //Handle only the text file...
                    contentType = 1000;
                    break;
                }
            }
        } else if (c instanceof InputStream) {
            contentType = 1001;
        } else if (c instanceof Bitmap) {
            contentType = 1004;
        } else if (c instanceof Uri) {
            contentType = 1003;
        } else if (c instanceof byte[]) {
            contentType = CONTENT_TYPE_BYTE_ARRAY;
        } else if (c instanceof char[]) {
            contentType = CONTENT_TYPE_CHAR_ARRAY;
        } else if (c instanceof String) {
            // Strings are not kept as such: "hé" becomes 3 UTF-8 bytes and the type becomes the
            // byte array code.
            this.content = ((String) c).getBytes(StandardCharsets.UTF_8);
            contentType = CONTENT_TYPE_BYTE_ARRAY;
        }
    }

    public Object createJSObject() {
        // The lock stops two threads from each building a script object; clear takes the same lock
        // to reset the cache.
        synchronized (this) {
            if(jsObject == null) {
                jsObject = KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{
                    content});
            }
        }
        return jsObject;
    }

    public int getContentType() {
        return contentType;
    }

    public final String getText() {
        // text file
        if (contentType == 1000) {
            File content = (File) this.content;
            long flen = content.length();
            // The early return also keeps the buffer size above zero, which BufferedReader
            // requires.
            if (flen == 0) {
                return "";
            }
            BufferedReader reader = null;
            // The buffer is the file length capped at 8192, so a 100-byte file gets a 100-char
            // buffer.
            int bufSize = (int) ((flen >= 8192) ? 8192 : flen);
            try {
                reader = new BufferedReader(new FileReader(content), bufSize);
                StringBuffer bufferData = new StringBuffer();
                String str;
                // readLine strips line terminators and nothing is added back, so a file holding
                // "a\nb" comes back as "ab".
                while((str = reader.readLine()) != null) {
                    bufferData.append(str);
                }
                return bufferData.toString();
            } catch(FileNotFoundException e) {
                // Read failures return null instead of propagating.
                return null;
            } catch(IOException e) {
                return null;
            } finally {
                CommonUtil.closeQuietly(reader);
            }     
        } else if (contentType == CONTENT_TYPE_BYTE_ARRAY) {
            // Decodes with the platform default charset, while the String path in the constructor
            // encoded with UTF-8.
            return new String((byte[]) content);
        } else if (contentType == CONTENT_TYPE_CHAR_ARRAY) {
            return new String((char[]) content);
        } else
            return null;       
    }

    public final String readTextFromStream() {
        BufferedReader reader = null;
        try {
            // Casts content without checking contentType, so this only works for stream content;
            // the stream is read to its end, so its data is consumed.
            reader = new BufferedReader(new InputStreamReader((InputStream) content), 8192);
            StringBuffer bufferData = new StringBuffer();
            String str;
            while((str = reader.readLine()) != null) {
                bufferData.append(str);
            }
            return bufferData.toString();
        } catch(FileNotFoundException e) {
            return null;
        } catch(IOException e) {
            return null;
        } finally {
            CommonUtil.closeQuietly(reader);
        }

    }

    /**
     * Builds a stream according to the type; for types 1001 and 1006 it returns the wrapped stream
     * itself, not a new one, and for unknown types it returns null.
     */
    public final InputStream openInputStream2() throws IOException {
        InputStream is = null;
        // 1002: file, 1000: text file
        if (contentType == 1002 || contentType == 1000) {
            File fs = (File) content;
            is = new FileInputStream(fs);
        // 1001 and 1006: input streams
        } else if (contentType == 1001 || contentType == 1006) {
            is = (InputStream) content;
        // bitmap
        } else if (contentType == 1004) {
            Bitmap b = (Bitmap) content;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The bitmap is re-encoded as PNG into memory on every call, so the whole image is
            // held as bytes at once.
            b.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            is = new ByteArrayInputStream(outputStream.toByteArray());
            CommonUtil.closeQuietly(outputStream);
        } else if (contentType == CONTENT_TYPE_BYTE_ARRAY) {
            is = new ByteArrayInputStream((byte[])content);

        // uri
        } else if (contentType == 1003) { 
            // Uris under the contacts content uri are opened through the contact photo helper; any
            // other uri goes straight to the content resolver.
            if(content.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())){
            	is = ContactsContract.Contacts.openContactPhotoInputStream(KonyMain.getAppContext()
                    .getContentResolver(), (Uri) content);
            }
            else {
                is = KonyMain.getAppContext().getContentResolver().openInputStream((Uri) content);
            }
            
        } else if (contentType == CONTENT_TYPE_CHAR_ARRAY) {
            char[] char_arr = (char[])content;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encodes with a UTF-8 encoder; closing the PrintWriter flushes the encoded bytes into
            // baos before they are copied out.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(baos, Charset.forName("UTF-8").newEncoder());
            PrintWriter pw = new PrintWriter(outputStreamWriter);
            pw.print(char_arr);
            pw.close();
            is = new ByteArrayInputStream(baos.toByteArray());
          }
        return is;
    }

    public void clear() {
        // A second call to clear returns here, because the first call set content to null.
        if (content == null) return;
        if (contentType == 1001 || contentType == 1006) {
            CommonUtil.closeQuietly((InputStream) content);
        } else if (contentType == 1004) {
            Bitmap b = (Bitmap) content;
        }else if (contentType == CONTENT_TYPE_CHAR_ARRAY) {
            // Overwrites the array contents with '0' before releasing it, which also affects any
            // caller still holding the same array, such as one passed to a constructor.
            Arrays.fill((char[]) content, '0');
        }else if (contentType == CONTENT_TYPE_BYTE_ARRAY) {
            Arrays.fill((byte[]) content, (byte)'0');
        }
        content = null;
        contentType = 0;
        synchronized (this) {
            // Dropping the cache makes the next createJSObject build a fresh script object for the
            // now-empty content.
            jsObject = null;
        }
    }

    @Override
    public Object getTable(Object key) {
        // The key must be a String; only "text" yields a value, through getText, and every other
        // key gives null.
        if (((String) key).intern() == "text")
            return getText();
        else
            return null;
    }

    /**
     * @return the wrapped content object
     */
    public final Object getContent() { return content; }

    /**
     * @return the string form of a uri, the absolute path of a file, or null
     */
    public final Object getPath() {
        if (contentType == 1003) {
            return ((Uri) content).toString();
        } else if (contentType == 1002 || contentType == 1000) {
            return ((File) content).getAbsolutePath();
        } else
            return null;
    }

    /**
     * Builds a new script object around a copied array on every call and leaves the jsObject cache
     * untouched.
     */
    public final Object createJSObjectCopy() { return KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{copy().content}); }

    public final RawBytes copy() {
        // Only array content is copied; the result's type is re-detected from the new array by the
        // one-argument constructor, and its handle is 0.
        if (content != null && ( contentType == CONTENT_TYPE_CHAR_ARRAY || contentType == CONTENT_TYPE_BYTE_ARRAY)) {
        	Object arr = null;
        	int len = 0;
        	if (contentType == CONTENT_TYPE_CHAR_ARRAY) {
        		len = ((char[])content).length;
                arr = new char[len];
        	}
        	else if (contentType == CONTENT_TYPE_BYTE_ARRAY) {
        		len = ((byte[])content).length;
                arr = new byte[len];
        	}
        	
            // arraycopy works for either kind, since arr was allocated with the same component
            // type and length as content.
            System.arraycopy(content, 0, arr, 0, len);
            return new RawBytes(arr);
        }
        return null;
    }

    public byte[] getByteArray() {
    	KonyApplication.getInstance().log(0, TAG, "getByteArray is called with content of type :: " + contentType);
    	byte[] byte_array = null;
    	if (content == null) {
    		KonyApplication.getInstance().log(2, TAG, "mObj is null");
        	return null;
    	}
    	if (contentType == CONTENT_TYPE_CHAR_ARRAY) {
    		char[] char_arr = (char[])content;
    		// Uses the same UTF-8 encoding as openInputStream2, so "é" becomes two bytes; the
    		// caller gets a new array.
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(baos, Charset.forName("UTF-8").newEncoder());
    		PrintWriter pw = new PrintWriter(outputStreamWriter);
    		pw.print(char_arr);
    		pw.close();
    		byte_array = baos.toByteArray();
    	} else if (contentType == CONTENT_TYPE_BYTE_ARRAY) {
    		// Returns a copy, so changes the caller makes do not reach the wrapped array.
    		byte_array = new byte[((byte[])content).length];
    		System.arraycopy(content, 0, byte_array, 0, ((byte[])content).length);
    	} else {
    		KonyApplication.getInstance().log(2, TAG, "The content type is neither char array nor byte array and hence returning null.");
    	}
    	return byte_array;
    }
    
    public char[] getCharArray() {
    	KonyApplication.getInstance().log(0, TAG, "getCharArray is called with content of type :: " + contentType);
    	char[] chars_array = null;
    	if (content == null) {
    		KonyApplication.getInstance().log(2, TAG, "mObj is null");
        	return null;
    	}
    	if (contentType == CONTENT_TYPE_BYTE_ARRAY) {
    		ByteBuffer buffer = ByteBuffer.wrap((byte[])content);
    		CharBuffer charBuffer = StandardCharsets.UTF_8.decode(buffer);
    		// The decoder's backing array can be longer than the decoded text, so only length()
    		// chars are copied; the backing array is then overwritten with '0'.
    		chars_array = Arrays.copyOf(charBuffer.array(), charBuffer.length());
    		Arrays.fill(charBuffer.array(), '0');
    	} else if (contentType == CONTENT_TYPE_CHAR_ARRAY) {
    		chars_array = new char[((char[])content).length];
    		System.arraycopy(content, 0, chars_array, 0, ((char[])content).length);
    	} else {
    		KonyApplication.getInstance().log(2, TAG, "The content type is neither char array nor byte array and hence returning null.");
    	}
    	return chars_array;
    }

	/**
	 * Replaces the char array only when the new one is non-null and the current type is the char
	 * array code; otherwise the call is ignored. The old array is overwritten before it is
	 * replaced.
	 */
	public final void setContent(char[] content) {
		if (content != null && contentType == CONTENT_TYPE_CHAR_ARRAY) {
			if (this.content != null) {
				Arrays.fill((char[]) this.content, '0');
			}
			this.content = content;
		} 
	}

}
