/*
 * Screen for creating or editing a party: name, description, reservation date and time, an active
 * or scheduled flag, and a grid of customers. The presenter reads the stored party off the main
 * thread and calls loadDone to fill the fields. saveClicked checks the input, builds a JSON body
 * and passes it with the customer list to the presenter, which calls finish on success. The
 * calendar field holds the chosen reservation moment and is shared by the pickers, loadDone and
 * saveClicked. setupLayout, loadDone and onActivityResult each end selectedCustomers with an empty
 * avatar; tapping it opens the customer picker, whose result replaces the list.
 */
package com.lorlerel.manager.sections.multirate.editparty;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerAvatar;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.sections.multirate.editparty.editpartycustomers.EditPartyCustomersActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EditPartyFragment extends BaseFragment implements EditPartyMvpView, FlexibleAdapter.OnItemClickListener {
    /**
     * Request code for the customer picker started in onItemClick and matched in onActivityResult.
     */
    private static final int ID_GET_CUSTOMERS = 0;
    @BindView(R.id.reservation_date)
    protected WRButtonView resDate;
    @BindView(R.id.reservation_time)
    protected WRButtonView resTime;
    @BindView(R.id.customers_rv)
    protected RecyclerView recyclerView;
    @BindView(R.id.name_input_view)
    protected WRInputView name;
    @BindView(R.id.description_input_view)
    protected WRInputView description;
    @BindView(R.id.scheduled_checkbox)
    protected WRCheckBox scheduled;
    /**
     * Starts at the current time and is overwritten by loadDone; each picker sets only its own
     * fields, so picking a date keeps the time and vice versa.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Grid items; the last entry is an empty CustomerAvatar that works as the tile for opening the
     * customer picker.
     */
    private ArrayList<CustomerAvatar> selectedCustomers = new ArrayList<>();
    private long party_id;
    private BaseAdapter adapter;
    private EditPartyPresenter editPartyPresenter;

    @OnClick(R.id.save_button)
    public void saveClicked() {
        // A missing or blank name marks the input and stops before anything is sent.
        if (Tools.isNullOrWhitespace(name.getText())) {
            name.addErrorBox();
            showSnackBar(getString(R.string.name_error), true);
            return;
        }

        // The count includes the trailing empty tile, so a size of 2 means one customer plus the
        // tile.
        if (selectedCustomers.size() < 2) {
            showSnackBar(getString(R.string.please_select_customer), true);
            return;
        }

        JsonObject party = new JsonObject();
        party.addProperty("name", name.getText());
        party.addProperty("description", description.getText());

        // The reservation comes from calendar, not from the button texts, so it reflects the last
        // picker choice or the loaded value.
        String date = Tools.convertDateToAPITimeStamp(calendar.getTime());

        party.addProperty("reservation_at", date);
        // Checked is sent as active true; the checkbox label reads active when checked and
        // scheduled when not.
        party.addProperty("active", scheduled.isChecked());

        editPartyPresenter.editParty(party, selectedCustomers);
    }

    @OnClick(R.id.ep_cancel_button)
    public void cancelClicked() {
        getActivity().finish();
    }

    /**
     * The id travels in the fragment arguments so it survives recreation; with id 0 the presenter
     * loads nothing, and saving then creates a new party.
     */
    public static EditPartyFragment newInstance(long party_id) {
        EditPartyFragment fragment = new EditPartyFragment();

        Bundle args = new Bundle();
        args.putLong("party_id", party_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        party_id = getArguments().getLong("party_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_party, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes leave the current list unchanged.
        if (requestCode == ID_GET_CUSTOMERS && resultCode == Activity.RESULT_OK) {
            selectedCustomers.clear();

            // The picker returns the whole selection, so the list is rebuilt rather than merged.
            ArrayList<Customer> newSelectedCustomers = data.getParcelableArrayListExtra("selectedCustomers");

            for (Customer customer : newSelectedCustomers) {
                selectedCustomers.add(new CustomerAvatar(customer));
            }
            // Re-append the empty tile so the picker can be opened again.
            selectedCustomers.add(new CustomerAvatar());

            adapter.updateDataSet(selectedCustomers);
        }
    }

    @Override
    public void loadDone() {
        // Runs on the main thread through the presenter's handler after the database read has
        // finished.
        Party currentParty = editPartyPresenter.getParty();

        name.setText(currentParty.getName());
        description.setText(currentParty.getDescription());

        Date reservationDate = Tools.convertAPITimeStampToDate(currentParty.getReservation_at());
        resDate.setText(Tools.getMonthYearDay(reservationDate, null));
        resTime.setText(Tools.getTime(reservationDate, null));
        // Syncing calendar means a later pick of only the date or only the time keeps the other
        // part of the stored reservation.
        calendar.setTime(reservationDate);

        scheduled.setChecked(currentParty.isActive());

        // Clears the lone tile added by setupLayout before the stored customers are added.
        selectedCustomers.clear();
        for (Customer customer : currentParty.getCustomers()) {
            selectedCustomers.add(new CustomerAvatar(customer));
        }
        selectedCustomers.add(new CustomerAvatar());

        adapter.updateDataSet(selectedCustomers);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        resTime.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                // The dialog opens at the calendar's hour and minute in 12-hour mode, because the
                // last argument is false.
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hours, int minutes) {
                        // Only hour and minute change; the date part of calendar stays.
                        calendar.set(Calendar.HOUR_OF_DAY, hours);
                        calendar.set(Calendar.MINUTE, minutes);
                        resTime.setText(Tools.getTime(calendar.getTime(), null));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

                dialog.show();
            }

            @Override
            public void buttonWasCleared() {
            }
        });

        resDate.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                // DatePickerDialog uses zero-based months like Calendar.MONTH, so values pass
                // through without conversion.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        resDate.setText(Tools.getMonthYearDay(calendar.getTime(), null));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();
            }

            @Override
            public void buttonWasCleared() {
            }
        });

        scheduled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                scheduled.setText(isChecked ? getString(R.string.active) : getString(R.string.scheduled));
            }
        });

        // A three-column grid, with this fragment receiving item clicks.
        adapter = new BaseAdapter(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));

        // Seeds the grid with only the tile so a new party can still open the picker.
        selectedCustomers.add(new CustomerAvatar());
        adapter.updateDataSet(selectedCustomers);

        // The buttons show the current time, matching calendar's initial value, until a load or a
        // pick replaces it.
        Date currentDate = new Date();

        resDate.setText(Tools.getMonthYearDay(currentDate, null));
        resTime.setText(Tools.getTime(currentDate, null));
    }

    @Override
    public void finish() {
        // A presenter message can arrive after the fragment is detached, when getActivity would
        // return null.
        if (isAdded()) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching stops the presenter from delivering callbacks to a destroyed view.
        if (editPartyPresenter != null) {
            editPartyPresenter.detachView();
        }
    }

    @Override
    public void onCreate(Bundle mSavedInstance) {
        super.onCreate(mSavedInstance);
        // Building the presenter also starts loading the party for party_id.
        editPartyPresenter = new EditPartyPresenter(this, party_id);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Only the last position, the empty tile, reacts to taps.
        if (position == selectedCustomers.size() - 1) {
            Intent intent = new Intent(getActivity(), EditPartyCustomersActivity.class);

            // Empty avatars have no customer and are left out of what the picker receives.
            ArrayList<Customer> customers = new ArrayList<>();
            for (CustomerAvatar avatar : selectedCustomers) {
                if (avatar.getCustomer() != null) {
                    customers.add(avatar.getCustomer());
                }
            }

            intent.putExtra("selectedCustomers", customers);

            startActivityForResult(intent, ID_GET_CUSTOMERS);
        }

        return false;
    }
}
