/*
 * Lets the user list, add, edit and delete discounts for the current company in a dimmed,
 * dialog-sized window; in checkout mode a tap on a discount hands its pk back to the caller.
 * onCreate sizes the window and calls init, which wires the views, reads the intent extras and the
 * currency format, loads the discounts through refreshDiscounts and builds the DiscountAdapter.
 * The normalMode flag is flipped only by toggleEditMode, and it decides whether a tap picks a
 * discount or marks it in pkToDelete, and whether the add form is shown. The add button saves
 * through CompanyDatabase, then reloads the list. It updates selectedDiscount when the adapter has
 * reported one through onDiscountSelected, and inserts a new discount otherwise. dataChanged
 * records any write, so that closing with Done can call AllFunction.notifyDataChanged.
 */
package com.evdedor.POS.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.Settings.CompanyActivity;
import com.evdedor.classes.AllFunction;
import com.evdedor.classes.DiscountLister;
import com.evdedor.classes.CompanyLister;
import com.evdedor.classes.CompanyInfo;
import com.evdedor.classes.Discount;
import com.evdedor.posandroid.R;
import constants.AppConstants;
import database.CompanyDatabase;
import adapters.DiscountAdapter;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class DiscountActivity extends AppCompatActivity implements View.OnClickListener, DiscountAdapter.OnDiscountSelectedListener {

    private SharedPreferences prefs;
    private TextView headerText, cancelText, doneText, percentToggle;
    private EditText discountField, nameField;
    private RecyclerView recyclerView;
    private ImageView editDeleteImage, addImage;
    private LinearLayout addLayout;
    private DiscountAdapter adapter;
    /**
     * normalMode is true while the plain list is shown and false in edit mode. checkOutMode comes
     * from the isCheckOut extra and makes a tap in normal mode return the discount to the caller.
     */
    public boolean normalMode = true, checkOutMode = false;
    /**
     * selectedDiscountPk is the discount already applied at checkout, "" when none. currencySymbol
     * is filled by loadCompany and is the label of the toggle's amount setting.
     */
    public String selectedDiscountPk = "", currencySymbol = "";
    private String[] arrayCurrency = {};
    /**
     * Filled from AllFunction.getCurrencyFormat() in init: part 0 is the currency, 1 the country
     * and 2 the language. The last two build the Locale used to format and parse the value field.
     */
    private String countrycode = "", languagecode = "", currency = "";
    private CheckBox selectAllBox;
    private AllFunction functions;
    private ArrayList<Discount> alDiscount;
    /**
     * Pks marked in edit mode. The list is replaced by a new one after a delete, on Done in edit
     * mode and when the select-all box is pressed.
     */
    private ArrayList<String> pkToDelete;
    /**
     * Set after any insert, update or delete, so that Done can announce the change when it closes
     * the screen.
     */
    boolean dataChanged = false;
    /**
     * Discount last reported by the adapter through onDiscountSelected; while it is set, a save
     * updates it instead of inserting. It is cleared after a save, on entering edit mode and when
     * it is deleted.
     */
    private Discount selectedDiscount =  null;
    private ArrayList<CompanyInfo> companyInfoArrayList;

    private void init() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }

        prefs = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);

        headerText = findViewById(R.id.tvDiscountHeader);
        editDeleteImage = findViewById(R.id.imgEditDelete);
        cancelText = findViewById(R.id.tvCancel);
        doneText = findViewById(R.id.tvDone);
        discountField = findViewById(R.id.edtDiscount);
        nameField = findViewById(R.id.edtDiscountName);
        addLayout = findViewById(R.id.addDiscountLayout);
        recyclerView = findViewById(R.id.discountRecyclerView);
        addImage = findViewById(R.id.ivAdd);
        percentToggle = findViewById(R.id.tvPercentageAmountToggle);
        selectAllBox = findViewById(R.id.checkBoxSelectAll);
        // Labels come from SharedPreferences keys and fall back to English text when a key is
        // absent.
        headerText.setText(prefs.getString("DiscountKey", "Discount"));
        cancelText.setText(prefs.getString("CancelKey", "Cancel"));
        doneText.setText(prefs.getString("DoneKey", "Done"));
        nameField.setHint(prefs.getString("NameKey", "Name"));
        percentToggle.setText("%");

        editDeleteImage.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        addImage.setOnClickListener(this);
        percentToggle.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            checkOutMode = intent.getBooleanExtra("isCheckOut", false);
            // A missing discountPK and an empty one both mean that no discount is applied yet.
            String discountPK = intent.getStringExtra("discountPK");
            if (discountPK == null || discountPK.equalsIgnoreCase(""))
                selectedDiscountPk = "";
            else
                selectedDiscountPk = discountPK;
        }

        functions = new AllFunction(this);

        arrayCurrency = AllFunction.getCurrencyFormat().split(",");
        currency = arrayCurrency[0];
        languagecode = arrayCurrency[2];
        countrycode = arrayCurrency[1];

        pkToDelete = new ArrayList<>();

        // The hint shows zero in the current currency format, as a pattern for the value field.
        discountField.setHint(AllFunction.formatAmount(0.0, currency, languagecode, countrycode));

        // updateList is false here because adapter is still null at this point; the list reaches
        // the adapter through its constructor instead.
        refreshDiscounts(false);


        adapter = new DiscountAdapter(this,
                alDiscount, false,checkOutMode, currency, countrycode,languagecode, new DiscountAdapter.OnDiscountClickListener() {
            @Override
            public void onDiscountClick(Discount discount) {
                // In edit mode a tap toggles the pk in pkToDelete. The select-all box is checked
                // exactly when every discount is marked, e.g. 3 of 3 but not 2 of 3.
                if(!normalMode){
                    if(pkToDelete.contains(discount.pk))
                        pkToDelete.remove(discount.pk);
                    else
                        pkToDelete.add(discount.pk);
                    selectAllBox.setChecked(pkToDelete.size() == alDiscount.size());
                }

                // At checkout a tap in normal mode returns the pick and closes the screen. Tapping
                // the discount that is already applied returns "" so the caller can remove it.
                if(checkOutMode && normalMode) {
                    Intent intent = new Intent();
                    if(selectedDiscountPk.equalsIgnoreCase(discount.pk))
                        intent.putExtra("discountPK", "");
                    else
                        intent.putExtra("discountPK", discount.pk);
                    DiscountActivity.this.setResult(RESULT_OK, intent);
                    DiscountActivity.this.finish();
                }
            }
        },this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // toggleEditMode flips normalMode, so an empty list lands in edit mode with the add form
        // open, and a non-empty one lands in the normal list.
        normalMode = (alDiscount.size() == 0);
        toggleEditMode();

        // Sets currencySymbol before the user can switch the toggle to an amount.
        loadCompany();

        selectAllBox.setChecked(false);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed filters out setChecked calls made from code, such as the one in the
                // item-tap handler. Only a real press rebuilds pkToDelete: with all pks when
                // checked, with none when unchecked.
                if (buttonView.isPressed()) {
                    pkToDelete = new ArrayList<>();
                    if (isChecked){
                        for (int i = 0; i < alDiscount.size(); i++)
                            pkToDelete.add(alDiscount.get(i).pk);
                    }
                    adapter.selectAll(isChecked);
                }
            }
        });

    }

    // Reloads the discounts; when updateList is set, the list and the select-all controls are refreshed too.
    private void refreshDiscounts(boolean updateList){
        DiscountLister discountLister = new DiscountLister();

        // alDiscount is replaced by a new list each time. The adapter and the select-all check
        // must be pointed at it again, which only happens when updateList is true.
        alDiscount = discountLister.loadDiscounts(this, "");
        if(updateList){
            adapter.setItems(alDiscount);
            // With no discounts left, the delete icon and the select-all box are hidden.
            if(alDiscount.size() == 0){
                editDeleteImage.setVisibility(View.GONE);
                selectAllBox.setVisibility(View.GONE);
            } else {
                editDeleteImage.setVisibility(View.VISIBLE);
                selectAllBox.setVisibility(View.VISIBLE);
            }
            selectAllBox.setChecked(pkToDelete.size() == alDiscount.size());
        }


    }

    /**
     * Loads the company stored under the companyPkKey preference (default "1"). From the first
     * result it sets the static AppConstants currency symbol and code and this screen's
     * currencySymbol, then passes the name and phone to setCompanyDetails. An exception is logged
     * and leaves companyInfoArrayList as the empty list made first, which the add button treats as
     * no company set up.
     */
    public void loadCompany() {
        CompanyLister companyLister = new CompanyLister();
        companyInfoArrayList = new ArrayList<>();

        try {
            companyInfoArrayList = companyLister.loadCompanies(this, prefs.getString(AppConstants.companyPkKey, "1"), "");

            if (companyInfoArrayList.size() > 0) {

                // Part 0 of the split currency info is the symbol and part 1 the code.
                String[] arrayCurrencyInfo = AllFunction.splitCompanyInfo(companyInfoArrayList.get(0).getCurrencyInfo());

                currencySymbol = AppConstants.currencySymbol = arrayCurrencyInfo[0];
                AppConstants.currencyCode = arrayCurrencyInfo[1];

                AllFunction allFunction = new AllFunction(DiscountActivity.this);
                allFunction.setCompanyDetails(this, companyInfoArrayList.get(0).getCompanyName(), companyInfoArrayList.get(0).getCompanyPhone());
            }
        } catch (Exception e) {
            Log.e("Tab3", "getCompanyFromDB()" + e.toString());
        }
    }

    /**
     * Fills the form from the discount the adapter reports, so that the next save updates it. Type
     * "1" is a percentage and sets the toggle to %; any other type shows the currency symbol. Both
     * branches format the amount the same way; only the toggle label differs. position indexes
     * alDiscount, so it must match the adapter's current list.
     */
    @Override
    public void onDiscountSelected(Discount discount, int position) {
        selectedDiscount = discount;
        nameField.setText(alDiscount.get(position).name);
        if (discount.type.equalsIgnoreCase("1")) {
            String amount = AllFunction.formatDiscountValue(alDiscount.get(position).amount, "",false, false, AppConstants.currencySymbol, false,
                    "", currency, languagecode, countrycode);
            discountField.setText(amount);
            percentToggle.setText("%");
        } else {
            String amount = AllFunction.formatDiscountValue(alDiscount.get(position).amount, "",false, false, AppConstants.currencySymbol, false,
                    "", currency, languagecode, countrycode);
            discountField.setText(amount);
            percentToggle.setText(currencySymbol);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel is shown only in edit mode, so toggling here returns to the normal list.
        switch (v.getId()) {
            case R.id.imgBack:
            case R.id.tvCancel:
                toggleEditMode();
                break;

            case R.id.imgDone:
            case R.id.tvDone:
                // In edit mode, Done drops the marks and returns to the normal list. In normal
                // mode it closes the screen, and first calls notifyDataChanged if anything was
                // saved or deleted.
                if(!normalMode){
                    pkToDelete = new ArrayList<>();
                    adapter.selectAll(false);
                    toggleEditMode();
                }else {
                    if(dataChanged){
                        AllFunction.notifyDataChanged(this);
                    }
                    finish();
                }
                break;

            case R.id.imgEditDelete:
                // The same icon means edit in normal mode and delete in edit mode, because
                // toggleEditMode swaps its drawable.
                if (!normalMode) {
                    if (pkToDelete != null && pkToDelete.size()!= 0){
                        CompanyDatabase database = new CompanyDatabase(DiscountActivity.this);
                        database.open();
                        // The pks are joined with "', '" between them, e.g. DIS-a and DIS-b give
                        // DIS-a', 'DIS-b, so that deleteDiscounts gets them all in one call.
                        String deletingDiscountPks = TextUtils.join("', '", pkToDelete);
                        database.deleteDiscounts(deletingDiscountPks);
                        database.close();
                        dataChanged = true;
                        // A deleted discount is no longer the one the form updates; a save inserts it anew.
                        if (selectedDiscount != null && pkToDelete.contains(selectedDiscount.pk)) {
                            selectedDiscount = null;
                        }
                        // Marks are cleared before refreshDiscounts, so the select-all check
                        // compares an empty list with the new list size.
                        pkToDelete = new ArrayList<>();
                        refreshDiscounts(true);
                    } else {
                        functions.showAlertDialog(DiscountActivity.this, prefs.getString("AlertKey", "Alert"), "No any Discount selected.", prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }, null, null, false);
                    }
                } else {
                    toggleEditMode();
                }
                break;

            case R.id.ivAdd:
                // Reloaded on each add, so a company set up in CompanyActivity since the screen
                // opened is picked up.
                loadCompany();

                if (companyInfoArrayList.size() == 0) {
                    functions.showAlertDialog(DiscountActivity.this, prefs.getString("AlertKey", "Alert"), prefs.getString("SetupCompanyKey", "Kindly first setup company info"),
                            prefs.getString("SetupKey", "Setup"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The company screen is started 50 ms later through a Handler,
                                    // after the dialog's click has been handled. REORDER_TO_FRONT
                                    // brings a running instance to the front instead of stacking a
                                    // new one.
                                    final Intent companyIntent = new Intent(DiscountActivity.this, CompanyActivity.class);
                                    companyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    companyIntent.putExtra("PK", "");
                                    companyIntent.putExtra("isDetail", false);
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            DiscountActivity.this.startActivity(companyIntent);
                                        }
                                    }, 50L);
                                }
                            }, null, null, false);
                } else {

                    // Checks run in this order: both fields blank, name blank, value blank, then
                    // the percentage range. Only the first failing check shows its alert.
                    if (nameField.getText().toString().trim().equalsIgnoreCase("") && discountField.getText().toString().trim().equalsIgnoreCase("")) {
                        functions.showAlertDialog(DiscountActivity.this, "Alert", "Name and value cannot be blank.", "OK", "", false, false, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, null, false);
                    }else if (nameField.getText().toString().trim().equalsIgnoreCase("")) {
                        functions.showAlertDialog(DiscountActivity.this, "Alert", "Name cannot be blank.", "OK", "", false, false, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, null, false);
                    }  else if (discountField.getText().toString().trim().equalsIgnoreCase("")) {
                        functions.showAlertDialog(DiscountActivity.this, "Alert", "Value cannot be blank.", "OK", "", false, false, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, null, false);
                    } else if (percentToggle.getText().toString().equalsIgnoreCase("%") && (AllFunction.parseLocaleDouble(new Locale(languagecode,countrycode), discountField.getText().toString().trim()) > 100 || AllFunction.parseLocaleDouble(new Locale(languagecode,countrycode), discountField.getText().toString().trim()) < 0)) {
                        // With the toggle on %, the value is parsed in the screen's locale and
                        // must lie within 0 to 100; e.g. 150 or -5 is refused. Amounts get no
                        // range check.
                        functions.showAlertDialog(DiscountActivity.this, "Alert", "Discount must be less than or equal to 100%.", "OK", "", false, false, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, null, false);
                    } else {
                        String type;
                        // The toggle label sets the stored type: "1" for %, "0" for an amount.
                        if (percentToggle.getText().toString().equalsIgnoreCase("%")) {
                            type = "1";
                        } else {
                            type = "0";
                        }
                        CompanyDatabase database = new CompanyDatabase(this);
                        database.open();
                        if (selectedDiscount != null) {
                            // The value is stored as the Java text of the parsed double, e.g. 12.5
                            // becomes "12.5". The company pk, current user id and device id are
                            // stored with it.
                            database.updateDiscount(selectedDiscount.pk, nameField.getText().toString(), String.valueOf(AllFunction.parseLocaleDouble(new Locale(languagecode,countrycode), discountField.getText().toString().trim())), type, prefs.getString(AppConstants.companyPkKey, "1"), prefs.getString("current_user_id", ""), AppConstants.deviceId, false);
                            selectedDiscount = null;
                        } else {
                            // A new discount gets "DIS-" followed by a random UUID as its pk.
                            String pk = "DIS-"+ UUID.randomUUID().toString();
                            String name = nameField.getText().toString();
                            database.insertDiscount(pk, name, String.valueOf(AllFunction.parseLocaleDouble(new Locale(languagecode,countrycode), discountField.getText().toString().trim())), type, prefs.getString(AppConstants.companyPkKey, "1"), prefs.getString("current_user_id", ""), AppConstants.deviceId, false);
                        }
                        database.close();
                        dataChanged = true;
                        refreshDiscounts(true);

                        // The form is cleared and focus goes back to the name field for the next
                        // entry.
                        discountField.setText("");
                        nameField.setText("");
                        nameField.requestFocus();
                    }
                }
                break;

            case R.id.tvPercentageAmountToggle:
                // Switches the value between percentage and amount. Validation and saving read
                // this label to decide the type.
                if (percentToggle.getText().toString().equalsIgnoreCase("%")) {
                    percentToggle.setText(currencySymbol);
                } else {
                    percentToggle.setText("%");
                }
                break;
        }
    }

    // Switches between the normal list and the edit mode used for adding, editing and deleting discounts.
    private void toggleEditMode() {
        if (normalMode) {
            // Entering edit mode shows the delete icon, Cancel, the add form and the adapter's
            // marks. The delete icon and the select-all box appear only when there are discounts.
            // The form is emptied and selectedDiscount cleared, so a save here inserts unless the
            // adapter then reports a discount.
            normalMode = false;
            editDeleteImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
            cancelText.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.VISIBLE);
            adapter.setEditMode(true);
            if(alDiscount.size() == 0)
                editDeleteImage.setVisibility(View.GONE);
            else
                editDeleteImage.setVisibility(View.VISIBLE);
            if(alDiscount.size()>0) {
                selectAllBox.setChecked(pkToDelete.size() == alDiscount.size());
                selectAllBox.setVisibility(View.VISIBLE);
            }
            discountField.setText("");
            nameField.setText("");
            nameField.requestFocus();
            selectedDiscount = null;
        } else {
            // Leaving edit mode shows the edit icon and hides Cancel, the form and the select-all
            // box; pkToDelete is left as it is.
            normalMode = true;
            editDeleteImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
            cancelText.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
            adapter.setEditMode(false);
            editDeleteImage.setVisibility(View.VISIBLE);
            selectAllBox.setVisibility(View.GONE);
        }

        // Rebinds all rows so they pick up the new edit mode.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the window feature are set before super.onCreate and setContentView,
        // because Android needs features requested before content is added.
        AllFunction.applyTheme(this);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;

        // On a tablet the window is half the width and three quarters of the height, e.g.
        // 1600x1000 gives 800x750. On a phone it is 100 px narrower and two thirds high, e.g.
        // 1080x1920 gives 980x1280.
        if(AllFunction.isTablet(this)){
            params.width = width - width/2;
            params.height = height - (height/4);
        } else {
            params.width = width - 100;
            params.height = height - height/3;
        }

        // A negative y moves the window up by half the status bar height.
        params.y = -(AllFunction.getStatusBarHeight(this) / 2);
        this.getWindow().setAttributes(params);
        getWindow().setLayout(params.width, params.height);

        setContentView(R.layout.activity_discount);
        // init runs last because it looks up views from the layout just set.
        init();
    }
}
