/*
 * Exercises the payment script API against a PaymentsClient whose ready flag is set through a
 * static method and is false unless a test sets it. Every test starts the app and defines results,
 * report and code in the script. Asynchronous answers are pushed into results and read back
 * through results(count). The After hook clears the ready flag so a test that set it cannot affect
 * the next.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.wallet.PaymentsClient;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The payment namespace as a script uses it; Google Pay is the stand-in that answers unpaid unless
 * a test makes it ready.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentNamespaceLibTest {
    /** A request that passes the library's checks. */
    private static final String REQUEST = "{merchantInfo: {merchantName: 'example', merchantID: 'exampleMerchant'},"
            + " paymentSummary: {currencyCode: 'EUR', priceDetails: {price: 12.5}}}";

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        // report is passed as the callback to every asynchronous call and appends whatever value
        // it gets, so the joined results show the answers in arrival order.
        assertTrue(AppDriver.run("var results = [];\n"
                + "function report(value) { results.push(value); }\n"
                + "function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }"));
    }

    @After
    public void unpaid() {
        // Runs after every test, pass or fail, so a test that made the device ready leaves the
        // next one unpaid.
        PaymentsClient.setReadyToPay(false);
    }

    private static Object results(int count) throws Exception {
        // The script's array length arrives as a Double; once at least count answers are in, the
        // joined string is compared whole, so an unexpected extra answer also shows as a mismatch.
        AppDriver.idleUntil(() -> (Double) AppDriver.eval("results.length") >= count);
        return AppDriver.eval("results.join(' | ')");
    }

    @Test
    public void googlePayAnswersNotReadyAndGivesNoPaymentData() throws Exception {
        // Not ready, so the answer is false whatever card networks are listed.
        assertTrue(AppDriver.run("payment.canWeMakePayment(report, {paymentCardNetworks: [0, 1]});"));
        assertEquals("false", results(1));
        assertTrue(AppDriver.run("payment.getPaymentData(" + REQUEST + ", function (data) { report('paid'); }, report);"));
        // A request that passes every check still reaches the error callback, with 409, and the
        // success callback never runs.
        assertEquals("false | 409", results(2));

        // Only the test's own call makes the device ready to pay.
        PaymentsClient.setReadyToPay(true);
        // canWeMakePayment needs no options object; with the ready flag set it answers true.
        assertTrue(AppDriver.run("payment.canWeMakePayment(report);"));
        assertEquals("false | 409 | true", results(3));
    }

    @Test
    public void incompleteRequestsReachTheErrorCallbackWithTheirCodes() throws Exception {
        // Each request lacks one part, and answers arrive in the order sent. A missing merchantID
        // gives 104, a missing merchantName 103, a merchantInfo with only tokenizationType 107, a
        // missing currencyCode 102 and missing priceDetails 101.
        assertTrue(AppDriver.run("function paid() { report('paid'); }\n"
                + "payment.getPaymentData({merchantInfo: {merchantName: 'example'}}, paid, report);\n"
                + "payment.getPaymentData({merchantInfo: {merchantID: 'exampleMerchant'}}, paid, report);\n"
                + "payment.getPaymentData({merchantInfo: {tokenizationType: 15}}, paid, report);\n"
                + "payment.getPaymentData({merchantInfo: {merchantName: 'example', merchantID: 'm'}, paymentSummary: {priceDetails: {price: 3}}}, paid, report);\n"
                + "payment.getPaymentData({merchantInfo: {merchantName: 'example', merchantID: 'm'}, paymentSummary: {currencyCode: 'EUR'}}, paid, report);\n"
                + "payment.getPaymentData({merchantInfo: {merchantName: 'example', merchantID: 'm'}, paymentSummary: {currencyCode: 'EUR', priceDetails: {priceStatus: 13}}}, paid, report);"));
        // The last one needs no price: its price is not known yet; the sheet then answers unpaid.
        assertEquals("104 | 103 | 107 | 102 | 101 | 409", results(6));
    }

    @Test
    public void wrongArgumentsThrowTheirCodes() throws Exception {
        // canWeMakePayment with no callback throws 100 and with an object as callback 101;
        // getPaymentData without a success callback throws 100 and with a string for it 101.
        assertEquals("100 101 100 101", AppDriver.eval("["
                + "code(function () { payment.canWeMakePayment(); }),"
                + " code(function () { payment.canWeMakePayment({}); }),"
                + " code(function () { payment.getPaymentData(" + REQUEST + "); }),"
                + " code(function () { payment.getPaymentData(" + REQUEST + ", 'paid'); })].join(' ')"));
    }
}
