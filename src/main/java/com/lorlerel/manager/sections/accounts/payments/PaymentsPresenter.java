/*
 * Loads the selected account's invoices and downloads single invoices as PDFs on the base class's
 * thread pool, then hands results to the view on the main thread through a Handler. The account id
 * comes from the shared-preference key "selectedAccountId", defaulting to 0. Successes are sent as
 * message 100 (the invoice list, to swapData) or 101 (the file, to downloadSuccess). An API error
 * is sent as message 0 with its text, and an IOException as message 1; only the base handler deals
 * with those two. Work that finds its thread interrupted or the pool shut down usually sends
 * nothing.
 */
package com.lorlerel.manager.sections.accounts.payments;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Invoice;
import com.lorlerel.manager.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class PaymentsPresenter extends BasePresenter<PaymentsMvpView> {
    /**
     * Message codes kept clear of 0 and 1, which carry the error messages to the base handler.
     */
    private final static int GET_INVOICES_SUCCESS = 100;
    private final static int DOWNLOAD_SUCCESS = 101;

    public PaymentsPresenter(PaymentsMvpView paymentsMvpView) {
        super(paymentsMvpView);
        // The main looper makes every view call below run on the UI thread, even though the work
        // runs in the pool.
        handler = new BaseHandler(Looper.getMainLooper(), paymentsMvpView) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == GET_INVOICES_SUCCESS) {
                    view.swapData((ArrayList<BaseRecyclerViewItem>) msg.obj);
                    // Ends the busy state started by startRepeatingWork in doFullLoad.
                    view.stopRepeatingWork();
                }
                else if(msg.what == DOWNLOAD_SUCCESS){
                    super.handleMessage(msg);
                    view.downloadSuccess((File) msg.obj);
                }
            }
        };
        // Construction alone shows progress and starts the first load, so creating the presenter
        // is enough to fill the list.
        paymentsMvpView.showProgressIndicator();
        doFullLoad(false);
    }

    public void doFullLoad(boolean startRefresh) {
        view.startRepeatingWork();
        threadPoolExecutor.execute(() -> {
            try {
                Response<ArrayList<Invoice>> response = APISingleton.getService().getInvoices(Tools.getSharedPreferences().getLong("selectedAccountId", 0)).execute();
                if (response.isSuccessful()) {
                    // A result that arrives after the view was detached, or the pool stopped, is
                    // dropped instead of being delivered.
                    if(Thread.interrupted() || threadPoolExecutor.isShutdown())
                        return;
                    handler.obtainMessage(GET_INVOICES_SUCCESS, response.body()).sendToTarget();
                } else {
                    // Non-2xx replies become an APIException, which the catch below turns into
                    // message 0.
                    throw new APIException(response.errorBody());
                }
            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void downloadInvoice(Invoice invoice) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                Response<ResponseBody> response = APISingleton.getService().downloadInvoice(Tools.getSharedPreferences().getLong("selectedAccountId", 0), invoice.getId()).execute();
                // This check runs before anything is written, so a cancelled download leaves no
                // file behind.
                if(Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                if (response.isSuccessful()) {
                    // The response stream is closed by try-with-resources whether the copy
                    // succeeds or fails.
                    try (InputStream inputStream = response.body().byteStream()) {
                    // Write input stream to disk
                    if (inputStream != null) {
                        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // The file is named after the invoice id, for example invoice 42 becomes
                        // Downloads/42.pdf. An existing file with that name is overwritten.
                        File downloadedFile = new File(downloads, Long.toString(invoice.getId()) + ".pdf");
                        OutputStream outputStream = new FileOutputStream(downloadedFile);
                        try {
                            byte[] buffer = new byte[4096];
                            int bytesRead;
                            // The body is copied in 4096-byte chunks until read returns -1 at end
                            // of stream.
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                            outputStream.flush();
                            handler.sendMessage(handler.obtainMessage(DOWNLOAD_SUCCESS, downloadedFile));
                        } catch (IOException e) {
                            // A failed write deletes the partial file, then rethrows. The outer
                            // catch then sends message 1.
                            downloadedFile.delete();
                            throw e;
                        } finally {
                            // The output file is closed on both success and failure.
                            outputStream.close();
                        }
                    }
                    }
                } else {
                    throw new APIException(response.errorBody());
                }
            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    @Override
    public void pulledToRefresh() {
        // A pull-to-refresh repeats the same full load as the constructor.
        doFullLoad(true);
    }
}
