/*
 * Uploads the open SQLite database file to the server's device upload endpoint as a multipart form
 * with partner, device and file-name fields. doInBackground builds the request, wraps the file in
 * ProgressRequestBody and runs the call synchronously on the task's worker thread. While OkHttp
 * writes the body, writeTo copies the file in fixed segments, and the listener converts the
 * running byte total to a percentage for Response.ProgressUpdate. The resulting string is either
 * the server body, a prefixed error or an exception message, and it goes to
 * Response.ProcessDbResponse in onPostExecute.
 */
package com.privovan.odscanner;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UploadDatabaseTask extends AsyncTask<String, Void, String> {
    /**
     * Receiver of progress and the final message; it must be assigned before execute, since both
     * the progress listener and onPostExecute dereference it.
     */
    public UploadDatabaseResponse Response;

    @Override
    protected void onPostExecute(String result){
        Response.ProcessDbResponse(result);
    }

    @Override
    protected String doInBackground(String... strings) {
        try {

            // get database instance
            DatabaseHelper database = DatabaseHelper.getsInstance();
            SQLiteDatabase db = database.getDatabase();

            String result = "";
            if (db != null) {
                File dbFile = new File(db.getPath());
                // The file size is captured once, before the upload, and is the denominator for
                // every progress percentage.
                final long totalSize = dbFile.length();

                Device device = new Device();

                RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("PartnerId", String.valueOf(device.getPartnerID()))
                    .addFormDataPart("DbName", dbFile.getName())
                    .addFormDataPart("DeviceId", device.getDeviceID())
                    .addFormDataPart("DbFile", dbFile.getName(),
                        new ProgressRequestBody(dbFile, "application/json", new ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            // Converts bytes written so far to a whole percent by truncation; for
                            // example, 2048 of 5000 bytes gives 40.96, which is reported as 40.
                            float progress = (num / (float) totalSize) * 100;
                            Response.ProgressUpdate((int) progress);
                        }
                        }))
                    .build();

                Request request = new Request.Builder()
                    .url(App.getBaseURL() + "/device/uploaddb")
                    .addHeader("Version", "1.0")
                    .post(requestBody)
                    .build();

                // make API call
                Response response = App.httpClient.newCall(request).execute();
                // The body is read before the status check so that error responses keep their body
                // text after the prefix, in the form "Response Code: <code> - <reason>. <body>".
                result = response.body().string();

                if (response.code() != 200) {
                    result = "Response Code: " + response.code() + " - " + response.message() + ". " + result;
                }
            }
            // When no database is open, the empty initial result is returned unchanged.
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions without a message fall back to toString, so the activity still receives
            // text naming the exception type.
            return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }

    }

//region Inner Classes

    interface ProgressListener {
        void transferred(long num);
    }

    private static class ProgressRequestBody extends RequestBody {

        private final File file;
        private final ProgressListener progressListener;
        private final String contentType;

        /**
         * Maximum bytes moved per read, which sets how often progress is reported: a 5000-byte
         * file reports cumulative totals of 2048, 4096 and 5000.
         */
        private static final int SEGMENT_SIZE = 2048;

        ProgressRequestBody(File file, String contentType, final ProgressListener progressListener) {
            this.file = file;
            this.progressListener = progressListener;
            this.contentType = contentType;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse(contentType);
        }

        @Override
        public long contentLength() {
            // Reporting the file's length lets the multipart body declare an exact size for this
            // part.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Source source = null;
            try {
                source = Okio.source(file);

                long total = 0;
                long read;

                // Each pass reads up to SEGMENT_SIZE bytes straight into the sink's buffer and
                // flushes it so the bytes leave before the next read. It then reports the
                // cumulative total; read returns -1 at end of file, which ends the loop.
                while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1L) {
                    total += read;
                    sink.flush();
                    this.progressListener.transferred(total);
                }
            }
            finally {
                // The file source is closed even if reading or flushing throws, and closeQuietly
                // tolerates a null source when opening the file failed.
                Util.closeQuietly(source);
            }
        }
    }

    //endregion
}
