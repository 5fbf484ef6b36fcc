package com.privovan.odscanner.helpers;

import com.privovan.odscanner.models.EmbeddedBarcode;

public class BarcodeHelper {
    // Barcode generally begin with 0 for a GTIN-12 UPC-A
    // Expands UPC-E codes to UPC-A and adds a missing check digit
    public static String expandUPC(String upc) {
        // Null or non-digit input comes back unchanged; only 8-digit and 11-digit inputs are
        // altered.
        if (upc != null && upc.trim().matches("^[0-9]*$")) {
            // convert UPC-E to UPC-A
            if (upc.length() == 8) {
                // Eight digits are treated as UPC-E: number system digit, six digits, check digit.
                if (ConvertUPCEtoUPCA(upc) != null) {
                    String converted = ConvertUPCEtoUPCA(upc);
                    if (converted != null) {
                        upc = converted;
                    }
                }
            }

            // add a check digit if there is none
            if (upc.length() == 11) {
                // Eleven digits get their check digit appended, e.g. 03600029145 becomes
                // 036000291452.
                int checkDigit = calculateCheckDigit(upc);
                if (checkDigit >= 0) {
                    upc += checkDigit;
                }
            }
        }

        return upc;
    }

    /**
     * Weights run 3,1,3,... from the leftmost digit, so with 11 digits the last digit gets weight
     * 3. Returns -1 for non-digit input and 0 for an empty string.
     */
    public static int calculateCheckDigit(String sValue) {
        if (sValue.trim().matches("^[0-9]*$")) {
            boolean bOdd = true;
            int iSum = 0;

            for (int i = 0; i < sValue.length(); i++) {
                int cChecksum = bOdd ? Integer.parseInt(sValue.substring(i, i + 1)) * 3 : Integer.parseInt(sValue.substring(i, i + 1));

                iSum = iSum + cChecksum;

                bOdd = !bOdd;
            }

            int d = 10 - (iSum % 10);
            // Turns a difference of 10 back into 0 when the sum is already a multiple of 10.
            return d % 10;
        } else {
            return -1;
        }
    }

    public static String ConvertUPCEtoUPCA(String sValue) {
        if (sValue.trim().matches("^[0-9]*$")) {
            String sUPCA = null;

            switch (sValue.length()) {
                case 6:
                    // UPC-E is 6 digits plus number system digit and check digit which must be calculated
                    break;
                case 7:
                    // UPC-E is 6 digits plus number system digit
                    sValue = sValue.substring(1, 7);
                    break;
                case 8:
                    // UPC-E is 6 digits plus number system digit and a pre-calculated check digit
                    sValue = sValue.substring(1, 7);
                    break;
                default:
                    return null;
            }

            String sLeft = sValue.substring(0, 1);
            String sRight = sValue.substring(1, 2);

            String sD1 = sValue.substring(2, 3);
            String sD2 = sValue.substring(3, 4);
            String sD3 = sValue.substring(4, 5);
            String sD4 = sValue.substring(5, 6);

            // The sixth digit decides where the zeros go; e.g. 04252614 reads 425261, becomes
            // 4210000526 and, with the leading 0 and check digit, 042100005264.
            switch (sD4) {
                case "0":
                case "1":
                case "2":
                    sUPCA = sLeft + sRight + sD4 + "00" + "00" + sD1 + sD2 + sD3;
                    break;
                case "3":
                    sUPCA = sLeft + sRight + sD1 + "00" + "000" + sD2 + sD3;
                    break;
                case "4":
                    sUPCA = sLeft + sRight + sD1 + sD2 + "0" + "0000" + sD3;
                    break;
                default:
                    sUPCA = sLeft + sRight + sD1 + sD2 + sD3 + "0000" + sD4;
            }

            // Number system 0 is always prefixed, whatever the input carried.
            sUPCA = "0" + sUPCA;

            int checkdigit = calculateCheckDigit(sUPCA);
            if (checkdigit >= 0) {
                return sUPCA + checkdigit;
            }
        }
        return null;
    }

    /**
     * Returns null unless the input has at least 12 characters and starts with 2 or 02; null input
     * throws.
     */
    public static EmbeddedBarcode parseEmbedded(String input) {
        EmbeddedBarcode embeddedBarcode = new EmbeddedBarcode();

        // Parse barcodes that are embedded for weighted barcodes -- the barcodes are at least 12 digits beginning with 2
        if (input.length() >= 12 && (input.startsWith("2") || input.startsWith("02"))) {
            // PLU barcode
            int barcodeStart = input.indexOf("2");
            // Take the five digits after the leading 2, skipping the digit that follows them
            String sku = input.substring(barcodeStart + 1, barcodeStart + 6);
            embeddedBarcode.sku = StringHelper.replaceLeadingZeros(sku);

            // Parse the value which follows the skipped digit
            String value = input.substring(barcodeStart + 7, barcodeStart + 11);
            // e.g. 201234500995 gives sku 1234 and value 0099; value keeps its leading zeros and
            // gets no decimal point.
            embeddedBarcode.value = value;

            return embeddedBarcode;
        }

        return null;
    }
}
