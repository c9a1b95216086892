/*
 * Walks the user through returning items of an order in two steps. OrderItemsFragment shows the
 * order's items first, and Next stacks ReturnItemsFragment with only the items given a return
 * quantity. Values from the caller's bundle (item list, currency, order pk, subtotal, paid amount)
 * are kept in fields and passed to each fragment in its arguments. Tablets show a bottom bar and
 * hide the back icon, while phones do the reverse. onBackPressed and the back icon restore those
 * controls before popping the return step. The public setters and updateNextButton let the
 * fragments drive the Next and Back icons.
 */
package com.evdedor.POS.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evdedor.classes.AllFunction;
import com.evdedor.posandroid.R;

import java.util.ArrayList;

import fragments.ReturnItemsFragment;
import fragments.OrderItemsFragment;
import models.OrderItem;

public class ReturnOrderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Values read from the caller's bundle and passed on to the return items step.
     */
    private String selectedCurrency = "",orderPk = "";
    private double subTotal = 0.0,paidAmount = 0.0;
    private ArrayList<OrderItem> orderItems;
    private LinearLayout bottomLayout;
    private TextView headerText,cancelText;
    private ImageView nextImage;
    private ImageView backImage;
    private SharedPreferences prefs = null;

    private void init() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        prefs = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        headerText = findViewById(R.id.tvReturnHeader);
        cancelText = findViewById(R.id.tvCancel);
        nextImage = findViewById(R.id.imgNext);
        backImage = findViewById(R.id.imgBack);
        bottomLayout = findViewById(R.id.layoutBottom);

        headerText.setText(prefs.getString("ReturnOrderTitleKey", "Return Order"));
        cancelText.setText(prefs.getString("CancelKey", "Cancel"));
        cancelText.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // On a tablet the bottom bar carries Cancel and Next; on a phone the back icon is shown
        // instead.
        if(AllFunction.isTablet(this)){
            backImage.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            backImage.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }

        orderItems = new ArrayList<>();

        Intent intent = getIntent();
        if(intent != null){
            // All values come in a Bundle extra named bundle. Without it, the screen opens with an
            // empty item list, empty strings and zero totals.
            Bundle bundle = intent.getBundleExtra("bundle");
            if(bundle != null){
                orderItems = (ArrayList<OrderItem>) bundle.getSerializable("orderItemList");
                selectedCurrency = bundle.getString("selectedCurrency");
                orderPk = bundle.getString("orderPK");
                subTotal = bundle.getDouble("subTotal", 0.0);
                paidAmount = bundle.getDouble("paidAmount", 0.0);
            }
        }
        // The order items step gets only the item list and the currency.
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderItemList", orderItems);
        bundle.putString("selectedCurrency", selectedCurrency);
        showFragment(new OrderItemsFragment(), bundle);
    }

    // The return items screen is stacked on top of the order items screen so that it can be popped again.
    public void showFragment(Fragment fragment, Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the return items step gets custom animations. It is added over the order items step
        // with a back-stack entry, so popping the stack shows the order items again. Any other
        // fragment replaces the container without an entry.
        if (fragment instanceof ReturnItemsFragment)
            transaction.setCustomAnimations(R.anim.pop_exit, R.anim.pop_enter,R.anim.pop_exit, R.anim.pop_enter_);

        fragment.setArguments(bundle);
        if (fragment instanceof ReturnItemsFragment) {
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.add(R.id.frameContainer, fragment);
        } else {
            transaction.replace(R.id.frameContainer, fragment);
        }
        transaction.commit();
    }

    public void setBackVisibility(int visibility)
    {
        backImage.setVisibility(visibility);
    }
    public void setNextVisibility(int visibility)
    {
        nextImage.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        // With no stacked step, Back leaves the screen. Otherwise it restores the controls for the
        // order items step and pops the return step.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            super.onBackPressed();
        else {
            if(AllFunction.isTablet(this)){
                setBackVisibility(View.GONE);
                setNextVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                setBackVisibility(View.VISIBLE);
                setNextVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            }
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
                break;

            case R.id.imgNext:
                // Next passes on only the items with a return quantity above zero, e.g. quantities
                // 0, 2, 1 give two items, together with the order pk and the totals.
                setBackVisibility(View.VISIBLE);
                setNextVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);

                ArrayList<OrderItem> items = new ArrayList<OrderItem>();
                for (int i = 0; i < orderItems.size(); i++) {
                    if (orderItems.get(i).getReturnQuantity() > 0) {
                        items.add(orderItems.get(i));
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("returnItemList", items);
                bundle.putString("selectedCurrency", selectedCurrency);
                bundle.putString("orderPK", orderPk);
                bundle.putDouble("subTotal", subTotal);
                bundle.putDouble("paidAmount", paidAmount);
                showFragment(new ReturnItemsFragment(), bundle);
                break;

            case R.id.imgBack:
                // With no stacked step the back icon closes the screen. Otherwise it restores the
                // controls for the order items step, recomputes whether Next is enabled, and pops
                // the return step.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }else {
                    if(AllFunction.isTablet(this)){
                        setBackVisibility(View.GONE);
                        setNextVisibility(View.VISIBLE);
                        updateNextButton();
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                    else{
                        setBackVisibility(View.VISIBLE);
                        setNextVisibility(View.VISIBLE);
                        updateNextButton();
                        bottomLayout.setVisibility(View.GONE);
                    }
                    getSupportFragmentManager().popBackStack();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        // Only on a tablet is the window a dimmed panel, three quarters high and half wide, e.g.
        // 1600x1000 gives 800x750. A phone keeps the default window size.
        if(AllFunction.isTablet(this)){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            params.dimAmount = 0.5f;

            params.height = height - (height/4);
            params.width = width - (width/2);

            this.getWindow().setAttributes(params);
            getWindow().setLayout(params.width, params.height);
        }
        setContentView(R.layout.activity_return_order);
        init();
    }

    // Next is enabled as soon as any item has a quantity to return.
    public void updateNextButton() {
        // Each item before the first positive quantity disables Next, and the first positive one
        // enables it and stops the loop. So Next ends up enabled only if some item has a return
        // quantity; with no items nothing changes.
        if (orderItems != null && orderItems.size() > 0) {
            for (int i = 0; i < orderItems.size(); i++) {
                if (orderItems.get(i).getReturnQuantity() > 0) {
                    setNextEnabled(true);
                    break;
                }
                else
                {
                    setNextEnabled(false);

                }
            }
        }
    }

    /**
     * A disabled Next is also drawn at 25% opacity so that its state can be seen.
     */
    public void setNextEnabled(boolean enabled)
    {
        nextImage.setEnabled(enabled);
        if(!enabled)
        {
            nextImage.setAlpha(0.25f);
        }
        else
        {
            nextImage.setAlpha(1.0f);
        }
    }
}
