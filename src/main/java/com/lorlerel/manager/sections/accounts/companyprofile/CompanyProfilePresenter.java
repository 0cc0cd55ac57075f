/*
 * Validates the company form and saves it to the server for the selected account. updateCompany
 * rejects a blank name, or builds a JSON body keyed by the API's field names. updateAccount sends
 * that body on a background thread, writes the returned account into shared preferences and the
 * local database, and posts a result to a main-looper handler.
 */
package com.lorlerel.manager.sections.accounts.companyprofile;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Account;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.io.IOException;

import retrofit2.Response;

public class CompanyProfilePresenter extends BasePresenter<CompanyProfileMvpView> {

    private static final int UPDATE_SUCCESS = 100;

    public CompanyProfilePresenter(CompanyProfileMvpView view) {
        super(view);

        // Bound to the main looper, so infoChanged runs on the UI thread even though messages are
        // posted from a worker. Only UPDATE_SUCCESS does anything in this switch.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                switch (message.what) {
                    case UPDATE_SUCCESS:
                        view.infoChanged();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * When Tools.isNullOrWhitespace(name) is true, the view flags the field, shows a
     * required-fields message, and nothing is sent. Other fields may be blank and are sent as
     * given.
     */
    public void updateCompany(String name, String url, String zipCode, String country, String address_l1, String address_l2, String city, String state) {
        if (Tools.isNullOrWhitespace(name)) {
            view.addFieldErrorBox(name);
            view.showSnackBar(WineRing.getAppContext().getString(R.string.please_fill_required_fields), true);
        }
        else {

            JsonObject data = new JsonObject();
            data.addProperty("name", name);
            data.addProperty("url", url);
            data.addProperty("zip_code", zipCode);
            data.addProperty("country", country);
            data.addProperty("address_l1", address_l1);
            data.addProperty("address_l2", address_l2);
            data.addProperty("city", city);
            data.addProperty("state", state);


            updateAccount(data);
        }
    }

    public void updateAccount(JsonObject data) {
        view.showProgressIndicator();

        // The request runs synchronously on the pool thread. The account ID comes from shared
        // preferences and is 0 when none is stored.
        threadPoolExecutor.execute(() -> {
            try {
                Response<Account> response = APISingleton.getService().account(Tools.getSharedPreferences().getLong("selectedAccountId", 0L), data).execute();
                if (response.isSuccessful()) {
                    Account account = response.body();

                    // The server's copy replaces every cached field under the keys that
                    // setupLayout reads. The form therefore later reflects what was saved, not
                    // what was typed.
                    Tools.getSharedPreferences().edit().putLong("selectedAccountId", account.getId()).commit();
                    Tools.getSharedPreferences().edit().putString("selectedAccountName", account.getName()).commit();
                    Tools.getSharedPreferences().edit().putString("selectedAccountWebsite", account.getUrl()).commit();
                    Tools.getSharedPreferences().edit().putString("selectedAccountAL1", account.getAddress_l1()).commit();
                    Tools.getSharedPreferences().edit().putString("selectedAccountAL2", account.getAddress_l2()).commit();
                    Tools.getSharedPreferences().edit().putString("selectedAccountCity", account.getCity()).commit();
                    Tools.getSharedPreferences().edit().putString("selectedAccountCountry", account.getCountry()).commit();
                    Tools.getSharedPreferences().edit().putString("selectedAccountState", account.getState()).commit();
                    Tools.getSharedPreferences().edit().putString("selectedAccountZip", account.getZip_code()).commit();


                    DBHelper.getInstance().openDatabase();
                    DBHelper.getInstance().updateAccountTable(account);
                    DBHelper.getInstance().closeDatabase();

                    handler.obtainMessage(UPDATE_SUCCESS).sendToTarget();

                } else {
                    // A non-success response becomes an APIException so it is handled by the catch
                    // below.
                    throw new APIException(response.errorBody());
                }
            } catch (APIException e) {
                // Thread.interrupted also clears the interrupt flag. A failure is posted only
                // while the task is not interrupted and the pool still runs. An API error is sent
                // as message 0 carrying its text, and an IOException is sent as message 1.
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    // send error message via handler
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(1));
                    e.printStackTrace();
                }
            }
        });
    }
}
