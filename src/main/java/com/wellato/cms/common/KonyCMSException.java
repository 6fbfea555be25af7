/*
 * Defines a checked exception that carries an error code, a message, optional details and a
 * separately set code, plus the shared code and message constants used to build it. Each
 * constructor fills a different subset of these fields, and the getters smooth over the gaps:
 * getMessage prefers the stored message over the superclass one, and getErrorDetails turns null
 * into an empty string. toString joins code, message and details into one text. getUserInfo reads
 * the details back as a JSON object.
 */
package com.wellato.cms.common;

import com.wellato.cms.client.KonyLogger;
import com.wellato.logger.LogUtils.LoggerUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class KonyCMSException extends Exception {

    /**
     * Fixed at 1L, so changing the class's serialized fields without bumping it can break reading
     * instances serialized before the change.
     */
    private static final long serialVersionUID = 1L;

    /******************************************************************
     * Error Codes
     * **********************************************
     ******************************************************************/

    private static final String KONYSYNC_EXCEPTION_CODE_PREFIX = "KNY";
    private static final String KONYSYNC_EXCEPTION_CODE_SUFFIX = "E";

    /**
     * Each code is built as prefix, four digits and suffix, so this one is "KNY" + "2000" + "E" =
     * "KNY2000E".
     */
    public static final String KONYSYNC_EXCEPTION_CODE_UNKNOWNEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2000" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    public static final String KONYSYNC_EXCEPTION_CODE_INSTANTIATIONEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2001" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    public static final String KONYSYNC_EXCEPTION_CODE_ILLEGALACCESSEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2002" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    public static final String KONYSYNC_EXCEPTION_CODE_NOSUCHFIELDEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2003" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    public static final String KONYSYNC_EXCEPTION_CODE_SECURITYEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2004" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    /**
     * The number 2005 is not built in this series; the literal "KNY2005E" is declared further down
     * as ERROR_CODE_INVALID_PARAMS and ERROR_CODE_INVALID_BATCH_SIZE.
     */
    public static final String KONYSYNC_EXCEPTION_CODE_CLASSNOTFOUNDEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2006" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    public static final String KONYSYNC_EXCEPTION_CODE_NOOBJECTFOUNDEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2007" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    public static final String KONYSYNC_EXCEPTION_CODE_JSONEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2008" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    public static final String KONYSYNC_EXCEPTION_CODE_ILLEGALARGUMENTEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2009" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    public static final String CONNECTION_IOEXCEPTION_CODE = KONYSYNC_EXCEPTION_CODE_PREFIX + "2011" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    public static final String CONNECTION_TIMEOUT_CODE = KONYSYNC_EXCEPTION_CODE_PREFIX + "2012" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    public static final String CONNECTION_NOHTTPRESPONSE_CODE = KONYSYNC_EXCEPTION_CODE_PREFIX + "2013" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    public static final String SECURITYEXCEPTION_ERROR_CODE = KONYSYNC_EXCEPTION_CODE_PREFIX + "2010" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
    /******************************************************************
     * Error Messages
     * **************************************************************
     *****************************************************************/

    public static final String KONYSYNC_EXCEPTION_MSG_NOOBJECTFOUNDEXCEPTION = "No such object exists";

    /******************************************************************
     * Error Codes
     * **********************************************
     ******************************************************************/

    public static final String REQUEST_FAILED_ERROR_CODE = "1012";
    /**
     * Codes in this group are bare numbers without the KNY prefix and E suffix, a second scheme
     * kept beside the one above.
     */
    public static final String REQUEST_FAILED_ERROR_MESSAGE = "Request Failed.";
    
    public static final String UNKNOWN_ERROR_CODE = "1000";
    public static final String UNKNOWN_ERROR_MESSAGE = "Unknown Error occured";

 

    public static final String NO_CONNECTIVITY_ERROR_CODE = "1011";
    public static final String NO_CONNECTIVITY_ERROR_MESSAGE = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
    
    /******************************************************************
     * Error Message
     * **************************************************************
     *****************************************************************/

    public static final String CONNECTION_TIMEOUT_MESSAGE = "Connection Timeout, Unable to establish a connection";
    public static final String NO_HTTPRESPONSE_MESSAGE = "No HTTP Response recieved from Server";
    public static final String ERROR_MESSAGE_CMS_DB_INITIALIZATION = "Metrics Database setup failed";
    /**
     * Holds the same value as ERROR_CODE_INVALID_BATCH_SIZE, so a caller cannot tell these two
     * cases apart by code alone and must look at the message.
     */
    public static final String ERROR_CODE_INVALID_PARAMS = "KNY2005E";
    public static final String ERROR_MESSAGE_INVALID_FORM_ID = "formId value is greater than 256 characters. Provide a Form ID with at most 256 chars";
    public static final String ERROR_MESSAGE_INVALID_EVENT_SUB_TYPE = "eventSubType value is greater than 256 characters. Provide a Event Subtype with at most 256 chars";
    public static final String ERROR_MESSAGE_INVALID_WIDGET_ID = "widgetID value is greater that 256 characters. Provide a widget ID with at most 256 chars";
    public static final String ERROR_MESSAGE_INVALID_FLOW_TAG = "flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars";
    public static final String ERROR_MESSAGE_INVALID_EVENT_TYPE = "eventType can not be null. Provide a proper eventType";

    public static final String ERROR_MESSAGE_UNABLE_TO_FETCH_EVENTS_WITH_REQUESTID = "Cannot fetch events with requestID from DB";

    public static final String ERROR_MESSAGE_INVALID_MAXBUFFERCOUNT = "Value of eventBufferMaxCount value can not be less than or equals to zero";
    public static final String ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_LARGE = "Value of eventBufferAutoFlushCount can not be greater than eventBufferMaxCount value";
    public static final String ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_ZERO = "Value of eventBufferAutoFlushCount can not be less than  or equals to zero";
    public static final String ERROR_MESSAGE_INVALID_CONF_TYPE = "Provide a proper confType. It should be either INSTANT or BUFFER";
    public static final String ERROR_MESSAGE_INVALID_BATCH_SIZE = "Provide a proper batchSize. It should not be less than 0 and greater then eventBufferMaxCount";
    public static final String ERROR_CODE_INVALID_BATCH_SIZE = "KNY2005E";


    /******************************************************************
     * Error Codes
     * **********************************************
     ******************************************************************/

    public static final String INVALID_URL_ERROR_CODE = "1005";
    public static final String INVALID_URL_ERROR_MESSAGE = "Invalid input url. Please check the url";
    public static final String INVALID_SERVICE_NAME = "Invalid Service Name";
    
    public static final String INVALID_PROVIDER = "Invalid Identity Name";

    /******************************************************************
     * Logger
     * ************************************************************
     *****************************************************************/

    private static KonyLogger logger = KonyLogger.getSharedInstance();

    /**
     * All four start null; which ones a given instance fills depends on the constructor used, and
     * the getters below decide what a null field shows as.
     */
    private String errorCode = null;
    private String errorMessage = null;
    private String errorDetails = null;
    /**
     * Only setMFCode writes this, and it is protected, so code outside subclasses and this package
     * can read it but not set it.
     */
    private String mf_code = null;

    /******************************************************************
     * Constructors
     * *********************************************************
     *****************************************************************/

    public KonyCMSException(String message)
    {
        // Storing the message here makes getMessage return it directly, while errorCode stays
        // null.
        super(message);
        this.errorMessage = message;
    }

    public KonyCMSException(String message, Throwable cause)
    {
        // The cause must not be null because its trace is read at once; that trace then replaces
        // this exception's own, so printed traces show where the cause was thrown. This is the
        // only constructor that also logs the message through the shared logger.
        super(message, cause);

        // Copy the stack trace from the cause
        setStackTrace(cause.getStackTrace());

        // Log the message when this constructor is called.
        logger.logError(message);
    }
    
    /**
     * errorMessage is left null here, so getMessage falls back to the superclass message, which is
     * the same text; the cause must also be non-null for the trace copy.
     */
    public KonyCMSException(String message, String errCode, Throwable cause) {
		super(message, cause);
	
		this.errorCode = errCode;
		// Copy the stack trace from the cause
		setStackTrace(cause.getStackTrace());

	}
    
    /**
     * No cause is attached, so getCause returns null and the stack trace is the one captured where
     * this exception is created.
     */
    public KonyCMSException(String message, String errCode) {
		super(message);
		this.errorMessage = message;
		this.errorCode = errCode;

	}
    public KonyCMSException(String message, String errlCode, String errlDetails) {
		// The details string is wrapped in a new Exception and set as the cause, so
		// getCause().getMessage() returns the details as well as getErrorDetails.
		super(message, new Exception(errlDetails));
	
		
		this.errorCode = errlCode;
		this.errorDetails = errlDetails;
		this.errorMessage = message;
		
		

	}

    /******************************************************************
     * Getters
     * ************************************************************
     *****************************************************************/
    public String getErrorCode() {

        return this.errorCode;
    }

    /**
     * With the cause-taking constructors errorMessage is null and super.getMessage() supplies the
     * same text passed in, so callers see the message whichever constructor was used.
     */
    @Override
    public String getMessage() {
        if (errorMessage != null)
        {
           return errorMessage;
        }

        return super.getMessage();
    }

    public String getErrorDetails() {

        // Returns "" rather than null, which keeps toString free of a "null" details line and lets
        // getUserInfo test only for emptiness.
        if (errorDetails != null) {

            return errorDetails;
        }

        return "";
    }


    /******************************************************************
     * Setters
     * ************************************************************
     *****************************************************************/
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // For code "1005", message "Invalid input url. Please check the url" and no details this
        // yields "Exception:\nCode:1005\nMessage:Invalid input url. Please check the
        // url\nDetails:"; an unset code prints as "null".
        return ("Exception:\nCode:"+getErrorCode()+"\nMessage:"+getMessage()+"\nDetails:"+getErrorDetails());
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }
    
    public String getMFCode() {
		return mf_code;
	}

	/**
	 * Parses the details as a JSON object and returns null when the details are empty or not valid
	 * JSON. Details such as {"user":"a"} give an object with key user, while details "timeout"
	 * fail parsing, are logged and give null.
	 */
	protected JSONObject getUserInfo() {
		String userInfoStr = getErrorDetails();
		// Because getErrorDetails maps unset details to "", the empty-string test is what catches
		// them.
		if (userInfoStr != null && !"".equals(userInfoStr)) {
			try {
				JSONObject userInfo = new  JSONObject(userInfoStr);
				return userInfo;
			} catch (JSONException e) {
				// Parse failures are logged and swallowed rather than rethrown, so callers only
				// ever see null for bad input.
				LoggerUtils.log("Error in getUserInfo : "+ e.getMessage());
			}
		}
		return null;
	}

	protected void setMFCode(String code) {
		this.mf_code = code;
	}

    /**
     * Renders a throwable's full printed stack trace as a string by printing it through a
     * PrintWriter into a StringWriter.
     */
    private String getStackTraceString(Throwable aThrowable) {
        final Writer result = new StringWriter();
        String stacktrace = null;
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        stacktrace = result.toString();
        // The writer is typed as Writer, whose close declares IOException, so the call needs this
        // catch even though closing a StringWriter leaves its text intact.
        try {
            result.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        // Closed after the text is already read into stacktrace, so closing does not affect the
        // returned value.
        printWriter.close();
        return stacktrace;
    }




}
