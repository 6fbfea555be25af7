package com.wellato.binarydatamanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.api.net.LocalServer;
import com.solvavo.jsbindings.BindingsApplication;
import com.solvavo.vm.LuaNil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * S3 request signing (AWS Signature Version 4): the signature of AWS's published example request,
 * and an upload through an S3 template signed as it goes to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindingsApplication.class)
public class S3HMACGeneratorTest {
    private static void set(Object target, String field, Object value) throws Exception {
        Field f = S3HMACGenerator.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void awsGetObjectExampleGivesItsPublishedSignature() throws Exception {
        // AWS S3 API reference, "Signature Calculations for the Authorization Header: Transferring
        // Payload in a Single Chunk", Example: GET Object.
        HashMap<String, Object> options = new HashMap<>();
        options.put("accessKeyID", "AKIAIOSFODNN7EXAMPLE");
        options.put("secretAccessKey", "wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY");
        options.put("regionName", "us-east-1");
        options.put("bucketName", "examplebucket");
        options.put("objectName", "test.txt");
        S3HMACGenerator generator = new S3HMACGenerator(options,
                "{\"method\": \"get\", \"Host\": \"examplebucket.s3.amazonaws.com\", \"AuthParameters\": {\"serviceName\": \"S3\"}}",
                new byte[0], S3HMACGenerator.OperationType.DOWNLOAD);
        // The example's time, and the Range header that its request signs besides the generator's own.
        set(generator, "xAmzDate", "20130524T000000Z");
        set(generator, "currentDate", "20130524");
        Field headers = S3HMACGenerator.class.getDeclaredField("awsHeaders");
        headers.setAccessible(true);
        Map<String, String> signed = (Map<String, String>) headers.get(generator);
        signed.put("x-amz-date", "20130524T000000Z");
        signed.put("range", "bytes=0-9");

        assertEquals("AWS4-HMAC-SHA256 Credential=AKIAIOSFODNN7EXAMPLE/20130524/us-east-1/s3/aws4_request,"
                        + "SignedHeaders=host;range;x-amz-content-sha256;x-amz-date,"
                        + "Signature=f0e8bdb87c964420e857bd35b5d6ed310bd44f0170aba48dd91039c6036bdb41",
                generator.getRequestHeaders().get("Authorization"));
    }

    @Test
    public void scriptUploadThroughS3TemplateIsSignedWithItsPayload() throws Exception {
        AppDriver.startApp();
        try (LocalServer server = new LocalServer()) {
            server.on("/", (exchange, request) -> LocalServer.reply(exchange, 200, ""));
            String template = "{\"method\": \"put\", \"endPoint\": {\"domain\": \"#middlewaredomain\", \"relativepath\": \"/examplebucket/welcome.txt\"},"
                    + " \"Host\": \"examplebucket.s3.amazonaws.com\", \"AuthParameters\": {\"serviceName\": \"S3\"}}";
            assertTrue(AppDriver.run("var result = null;\n"
                    + "com.wellato.binarydatamanager.ffi.BinaryDataFFI.uploadBinaryData({rawBytes: 'V2VsY29tZSB0byBBbWF6b24gUzMu',\n"
                    + "  template: '" + template.replace("'", "\\'") + "', metaData: {'X-Voltmx-Authorization': 'token-1'},\n"
                    + "  options: {domain: '" + server.url("") + "', accessKeyID: 'AKIAIOSFODNN7EXAMPLE', secretAccessKey: 'wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY',\n"
                    + "    regionName: 'us-east-1', bucketName: 'examplebucket', objectName: 'welcome.txt'}},\n"
                    + "  null, null, function (e) { result = 'done'; }, function (e) { result = e.Error.errorMessage; }, {});"));
            AppDriver.idleUntil(() -> AppDriver.eval("result") != LuaNil.nil);
            assertEquals("done", AppDriver.eval("result"));

            LocalServer.Request put = server.last();
            assertEquals("PUT /examplebucket/welcome.txt", put.method + " " + put.path);
            assertEquals("Welcome to Amazon S3.", put.text());
            // The payload's hash as AWS's PUT Object example gives it.
            assertEquals("44ce7dd67c959e0d3524ffac1771dfbba87d2b6b4b4e99e42034a8b803f8b072", put.headers.getFirst("X-Amz-Content-Sha256"));
            assertEquals("binary/octet-stream", put.headers.getFirst("Content-Type"));
            assertEquals("token-1", put.headers.getFirst("X-Voltmx-Authorization"));
            Matcher authorization = Pattern.compile("AWS4-HMAC-SHA256 Credential=AKIAIOSFODNN7EXAMPLE/(\\d{8})/us-east-1/s3/aws4_request,"
                    + "SignedHeaders=content-type;host;x-amz-content-sha256;x-amz-date,Signature=[0-9a-f]{64}").matcher(put.headers.getFirst("Authorization"));
            assertTrue(put.headers.getFirst("Authorization"), authorization.matches());
            assertEquals(put.headers.getFirst("X-Amz-Date").substring(0, 8), authorization.group(1));
        }
    }
}
