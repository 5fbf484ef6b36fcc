/*
 * Chooses a device-specific barcode reader from the device's manufacturer and model, and forwards
 * connect, disconnect and the scan callback to it. The reader is picked once, in the constructor.
 * Devices that don't match get no reader, so every call then does nothing. skipScan skips building
 * the Elo and Zebra readers and stops any callback being passed on.
 */
package com.privovan.odscanner.hardware;

import android.content.Context;

import com.privovan.odscanner.Device;
import com.privovan.odscanner.interfaces.IBarcodeReader;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

public class BarcodeReader implements IBarcodeReader {
    private IBarcodeReader barcodeReader;
    private final WeakReference<Context> wkContext;
    /**
     * Also blocks setOnScanBarcode. For a CipherLab RS31, the reader is still built and connected
     * but never receives a callback.
     */
    private boolean skipScan;

    // Constructor
    public BarcodeReader(Context context, boolean skipScan) {
        this.skipScan = skipScan;
        wkContext = new WeakReference<>(context);
        setup();
    }

    // Setup the correct barcode hardware.
    private void setup() {

        String manf = Device.getManufacturer();
        String model = Device.getModel();
        // Check for Elo M50
        if(manf.startsWith("Elo") && model.equals("M50")) {

            // The context is held weakly, so this can pass null if the context has already been
            // collected.
            if(!this.skipScan) this.barcodeReader = new EloM50BarcodeReader(this.wkContext.get());
        } else if(manf.startsWith("CipherLab") && model.equals("RS31")) {
            this.barcodeReader = new CipherLabsRS31BarcodeReader();

        } else if(manf.startsWith("Zebra") && (model.equals("TC21") || model.equals("TC22") || model.equals("TC26")) ) {

            if(!this.skipScan) this.barcodeReader = new ZebraTC21();
        }
    }

    @Override
    public void connect() {
        if (this.barcodeReader != null) this.barcodeReader.connect();
    }

    @Override
    public void disconnect() {
        if (this.barcodeReader != null) this.barcodeReader.disconnect();
    }

    @Override
    public void setOnScanBarcode(Consumer<String> callback) {
        if (this.barcodeReader != null && !this.skipScan) this.barcodeReader.setOnScanBarcode(callback);
    }
}
