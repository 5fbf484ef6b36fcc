/*
 * Drives the scanner test screen and the scan path from several scanner models. Each test sets the
 * reported manufacturer and model, launches, feeds a code the way that model delivers it (a
 * broadcast, a CipherLab reader callback, a zebra_bcr binder listener or a new intent), then reads
 * the screen's barcode views. The assertions also fix how codes are normalised, such as UPC-E
 * expansion and embedded price codes.
 */
package com.privovan.odscanner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.elo.zbcr.IZebraBCRService;
import android.elo.zbcr.IZebraBCRServiceListener;

import com.cipherlab.barcode.ReaderManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** Barcode input on each supported scanner, shown on the scanner test screen. */
public class ScannerTest extends AppTest {

    /**
     * Sets the Build values first so the activity launched afterwards sees this model.
     */
    private static TestActivity device(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        return launch(TestActivity.class);
    }

    /** The Zebra scanner's part: the broadcast its scan service sends for each code. */
    private static void zebraScan(String code) {
        // Carries the code in the DataWedge data_string extra; idle() then lets the main looper
        // deliver the broadcast.
        App.getContext().sendBroadcast(new Intent("ODScanner.ACTION")
                .putExtra("com.symbol.datawedge.data_string", code));
        idle();
    }

    @Test
    public void partnerIdInAboutOpensScannerTestThatShowsZebraScans() throws Exception {
        ShadowBuild.setManufacturer("Zebra Technologies");
        ShadowBuild.setModel("TC21");
        syncAndLogin();
        AboutUsActivity about = launch(AboutUsActivity.class);
        about.findViewById(R.id.tvPartnerID).performClick();
        Activity test = next(about);
        // 04252614 is a UPC-E code and shows expanded to twelve digits; the list puts the newest
        // scan first.
        zebraScan("04252614");
        zebraScan("073410013786");

        assertEquals("Zebra Technologies", text(test, R.id.tvManufacturer));
        assertEquals("TC21", text(test, R.id.tvModel));
        assertEquals("Scanned\n073410013786", text(test, R.id.tvBarcode));
        assertEquals("073410013786\n042100005264\n", text(test, R.id.tvBarcodeList));
    }

    @Test
    public void cipherLabRs31ScanReachesScanScreen() throws Exception {
        TestActivity test = device("CipherLab", "RS31");
        // Calls the callback the app registered with the CipherLab ReaderManager; the trailing
        // newline is dropped and this embedded price code shows as 1234.
        ReaderManager.getInstance().getReaderCallback().onDecodeComplete("201234500995\n");
        idle();
        assertEquals("Scanned\n1234", text(test, R.id.tvBarcode));
    }

    /** Plays the Elo M50's zebra_bcr service: keeps the listener the app registers. */
    public static class FakeZebraBcr {
        IZebraBCRServiceListener listener;

        public boolean open() {
            return true;
        }

        public void registerListener(IZebraBCRServiceListener l) {
            listener = l;
        }
    }

    @Test
    public void eloM50ScanReachesScanScreen() throws Exception {
        FakeZebraBcr bcr = new FakeZebraBcr();
        // Registers the fake under the zebra_bcr service name so the app's lookup gets a proxy
        // that forwards open and registerListener to it.
        ShadowServiceManager.addBinderService("zebra_bcr", IZebraBCRService.class,
                ReflectionHelpers.createDelegatingProxy(IZebraBCRService.class, bcr));
        TestActivity test = device("Elo Touch Solutions", "M50");
        byte[] bytes = "0201234500995".getBytes();
        // The listener is only set once the launched activity has registered it, so this must come
        // after device(); the 13-digit form with a leading 0 gives the same 1234 as the 12-digit
        // CipherLab code.
        bcr.listener.onDecodeComplete(0, bytes.length, bytes);
        idle();
        assertEquals("Scanned\n1234", text(test, R.id.tvBarcode));
    }

    @Test
    public void bcrDataIntentReachesScanScreen() {
        ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
        // No scanner model is set here; the code reaches the running activity through onNewIntent.
        c.newIntent(new Intent("com.oem.zbcr.BCRDATA").putExtra("bcr_data", "012000001291"));
        idle();
        assertEquals("Scanned\n012000001291", text(c.get(), R.id.tvBarcode));
    }

    /** UPC-E codes (each place of the zeros, a check digit of 0), embedded price codes, other codes. */
    @Test
    public void scannedCodesAreNormalised() {
        TestActivity test = device("Zebra", "TC26");
        String[] scans = {"01234505", "01234531", "01234543", "01234567", "04253570",
                "200045012349", "ABC-123"};
        for (String code : scans) zebraScan(code);
        // Newest first: each UPC-E code expands by where its zeros sit, 200045012349 reduces to
        // 45, and ABC-123 is kept as it is.
        assertEquals("ABC-123\n45\n042535000070\n012345000065\n012340000053\n"
                + "012300000451\n012000003455\n", text(test, R.id.tvBarcodeList));
    }

    @Test
    public void aCodeEndingInANewlineIsNormalisedLikeThePlainCode() {
        TestActivity test = device("Zebra", "TC26");
        zebraScan("04252614\n");
        assertEquals("Scanned\n042100005264", text(test, R.id.tvBarcode));
    }
}
