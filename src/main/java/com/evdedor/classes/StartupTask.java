/*
 * For each loaded invoice that has line items, creates an applied credit note. The work runs in
 * doInBackground. It totals each invoice's lines, subtracting line and invoice discounts. Taxes
 * included in the price are separated out, and added taxes are put on top. It then copies the line
 * items and matching used-tax rows onto the new credit note, links it to the invoice and inserts
 * the note with those totals. When started from BackupListActivity, onPostExecute then finishes
 * the restore and closes that screen.
 */
package com.evdedor.classes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.evdedor.BackupRestore.BackupListActivity;
import com.evdedor.posandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import constants.AppConstants;
import database.SettingsStore;

public class StartupTask extends AsyncTask<Void, Void, Void> {
	ArrayList<InvoiceRecord> invoices;
    private SharedPreferences prefs;
	Activity activity;
	/**
	 * Per-invoice running totals, reset at the start of each invoice; after the loop they hold the
	 * last invoice's values.
	 */
	double subtotal=0,grandTotal=0;
	public StartupTask(Activity activity) {
		super();
		this.activity=activity;
		prefs = this.activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
		
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	// Creates an applied credit note with the same line items for every invoice
	@Override
	public Void doInBackground(Void... params) {
		Log.e("SIZE", "aaddsaddas");
		InvoiceLoader invoiceLoader = new InvoiceLoader();
		// Each invoice in this list is processed independently and gets its own credit note.
		invoices = invoiceLoader.loadInvoices(activity, "", "ALL", "", "", "", "", 1);

		Log.e("SIZE",""+invoices.size());

		ArrayList<LineItemRecord> lineItems = null;
		DiscountLister discountLister = new DiscountLister();
        ArrayList<DiscountRecord> invoiceDiscounts, lineDiscounts;

        ItemTaxLoader itemTaxLoader = new ItemTaxLoader();
        ArrayList<ItemTaxRecord> itemtaxinfo=new ArrayList<>();

        for (int i=0;i<invoices.size();i++){

            // A fresh "CRE-" id and one timestamp per invoice; the timestamp also stamps every
            // used-tax row copied for it.
            String creditNoteUid="CRE-"+ UUID.randomUUID().toString();
            String updatedatetime = String.valueOf(Calendar.getInstance().getTimeInMillis());

            grandTotal=0.0;
            subtotal=0.0;

            // Only the first record of this list is used when spreading the invoice discount over
            // lines.
            invoiceDiscounts = discountLister.getDiscounts(activity, "1", invoices.get(i).id);

            LineItemLoader lineItemLoader = new LineItemLoader();
            lineItems = lineItemLoader.getLineItems(activity, invoices.get(i).id);

            // Invoices with no line items get no credit note at all.
            if (lineItems != null && lineItems.size() > 0) {

                // Both sums grow over every line of the invoice and feed the totals after the line
                // loop.
                double lineitemdiscountamount = 0, addedTaxAmount = 0;

                for (int k = 0; k < lineItems.size(); k++) {

                    // This is the line's gross amount. The flat shares below are scaled by it,
                    // and a zero gross leaves them as they are.
                    double lineamountitem = Double.parseDouble(String.valueOf(lineItems.get(k).price)) * Double.parseDouble(String.valueOf(lineItems.get(k).quantity));
                    // Same gross as lineamountitem; every line's gross goes into the subtotal
                    // before discounts.
                    double lineamounttotal = Double.parseDouble(String.valueOf(lineItems.get(k).price)) * Double.parseDouble(String.valueOf(lineItems.get(k).quantity));
                    subtotal = subtotal + lineamounttotal;

                    double linediscountamount = 0.0;
                    double tempsubtotallineamount = lineamounttotal;

                    if (!String.valueOf(lineItems.get(k).taxCodes).equalsIgnoreCase("")) {

                        ArrayList<String> taxCodeList = AllFunction.splitToList(String.valueOf(lineItems.get(k).taxCodes));
                        // The list is shared across lines, so it is cleared to hold only this
                        // line's taxes, one record per code (the first found).
                        itemtaxinfo.clear();

                        for (int z = 0; z < taxCodeList.size(); z++) {

                            ArrayList<ItemTaxRecord> itemTaxes = itemTaxLoader.getItemTaxes(activity, "", taxCodeList.get(z), "");
                            if (itemTaxes.size() > 0) {
                                itemtaxinfo.add(itemTaxes.get(0));
                            }
                        }

                        double taxpercentagesubtotal = 0.0, taxflatsubtotal = 0.0;

                        for (int z = 0; z < itemtaxinfo.size(); z++) {
                            ItemTaxRecord itemTax = itemtaxinfo.get(z);

                            String rate = itemTax.getRate();
                            String amounttype = itemTax.getAmountType();
                            String appliedType = itemTax.getAppliedType();

                            // Rates may use a comma as the decimal separator. Each pass
                            // normalises it before parsing.
                            rate = rate.replace(",", ".");

                            // Applied type "2" taxes are inside the price: percentages and flat
                            // amounts are summed separately here.
                            if (appliedType != null && appliedType.equalsIgnoreCase("2")) {

                                if (amounttype.equalsIgnoreCase("P")) {
                                    taxpercentagesubtotal = taxpercentagesubtotal + Double.parseDouble(rate);

                                } else {
                                    taxflatsubtotal = taxflatsubtotal + Double.parseDouble(rate);
                                }
                            }
                        }

                        // Pulls an inclusive percentage out of the gross: gross 110 at 10% gives
                        // 110 * 10 / 110 = 10.
                        if (taxpercentagesubtotal != 0.0) {

                            taxpercentagesubtotal = tempsubtotallineamount * taxpercentagesubtotal / (100 + taxpercentagesubtotal);
                        }

                        // What remains is the net that added taxes are computed on, e.g. 110 - 10
                        // = 100.
                        tempsubtotallineamount = tempsubtotallineamount - (taxpercentagesubtotal + taxflatsubtotal);

                        for (int z = 0; z < itemtaxinfo.size(); z++) {
                            ItemTaxRecord itemTax = itemtaxinfo.get(z);

                            String rate = itemTax.getRate();
                            String amounttype = itemTax.getAmountType();
                            String appliedType = itemTax.getAppliedType();
                            rate = rate.replace(",", ".");

                            // Types null, empty or "1" are added on top. Percentages apply to the
                            // net. A flat amount is scaled by net over gross, so 5 on net 100 and
                            // gross 110 gives about 4.55; on a zero gross it is taken as it is.
                            if (appliedType == null || appliedType.equalsIgnoreCase("") || appliedType.equalsIgnoreCase("1")) {

                                if (amounttype.equalsIgnoreCase("P")) {

                                    addedTaxAmount = addedTaxAmount + (Double.parseDouble(rate) * tempsubtotallineamount / 100.0);

                                } else {

                                    addedTaxAmount = addedTaxAmount + (Double.parseDouble(rate) * (lineamountitem == 0 ? 1 : tempsubtotallineamount / lineamountitem));
                                }
                            }
                        }
                    }


                    // Only the first line discount is used. Type "1" is a percentage of the gross:
                    // 10 on gross 200 gives 20. Otherwise the flat value is scaled by gross over
                    // lineamountitem, which are the same product, so the value is kept.
                    lineDiscounts = discountLister.getDiscounts(activity, "7", lineItems.get(k).id);

                    // Cleared so the discount branches start from their own recomputed gross.
                    tempsubtotallineamount = 0.0;

                    if (lineDiscounts != null && lineDiscounts.size() > 0) {
                        DiscountRecord discountDetail = lineDiscounts.get(0);
                        if (discountDetail.type.equalsIgnoreCase("1")) {
                            linediscountamount = Double.parseDouble(discountDetail.value);
                            tempsubtotallineamount = Double.parseDouble(String.valueOf(lineItems.get(k).price)) * Double.parseDouble(String.valueOf(lineItems.get(k).quantity));
                            linediscountamount = tempsubtotallineamount * linediscountamount / 100;
                        } else {
                            linediscountamount = Double.parseDouble(discountDetail.value);
                            tempsubtotallineamount = Double.parseDouble(lineItems.get(k).price) * Double.parseDouble(String.valueOf(lineItems.get(k).quantity));
                            linediscountamount = lineamountitem == 0 ? linediscountamount : (linediscountamount * tempsubtotallineamount) / lineamountitem;
                        }

                        lineitemdiscountamount = lineitemdiscountamount + linediscountamount;
                    }

                    // The invoice discount is spread over lines by line gross. Type "1" is a
                    // percentage of the line. Otherwise the flat value is weighted by line gross
                    // over invoice total, e.g. 30 off a 300 invoice on a 100 line gives 10.
                    tempsubtotallineamount = Double.parseDouble(String.valueOf(lineItems.get(k).price)) * Double.parseDouble(String.valueOf(lineItems.get(k).quantity));
                    double invoicediscountamount = 0.0;
                    if (invoiceDiscounts != null && invoiceDiscounts.size() > 0) {
                        DiscountRecord discountDetail = invoiceDiscounts.get(0);
                        if (discountDetail.type.equalsIgnoreCase("1")) {
                            invoicediscountamount = (tempsubtotallineamount * Double.parseDouble(discountDetail.value)) / 100;
                        } else {
                            invoicediscountamount = Double.parseDouble(discountDetail.value);
                            invoicediscountamount = (tempsubtotallineamount * Double.parseDouble(discountDetail.value)) / Double.parseDouble(invoices.get(i).total);
                        }
                    } else {
                        // Without discount records, the invoice's own discount fields are used: a
                        // type starting with "P" is a percentage, and any other non-empty type is
                        // weighted by the invoice total. An empty type keeps the raw value for
                        // each line.
                        String amounttype = invoices.get(i).discountType;
                        if ((invoices.get(i).discountValue != null && !invoices.get(i).discountValue.equalsIgnoreCase(""))) {
                            invoicediscountamount = Double.parseDouble(invoices.get(i).discountValue);
                        }

                        if (amounttype.length() > 0) {
                            String firstChar = String.valueOf(amounttype.charAt(0));

                            if (firstChar.equals("P")) {
                                invoicediscountamount = (tempsubtotallineamount * invoicediscountamount) / 100;
                            } else {
                                invoicediscountamount = (tempsubtotallineamount * invoicediscountamount) / Double.parseDouble(invoices.get(i).total);
                            }
                        }
                    }

                    // Only positive invoice discounts are added to the discount sum.
                    if (invoicediscountamount > 0) {
                        lineitemdiscountamount = lineitemdiscountamount + invoicediscountamount;
                    }

                }

                // Inclusive taxes stay inside the subtotal; added taxes go on top, e.g. one 100
                // line with a 10% added tax and no discount gives subtotal 100 and grand total
                // 110.
                subtotal=subtotal-lineitemdiscountamount;
                grandTotal=subtotal+addedTaxAmount;

                // One store connection serves every write for this invoice and is closed after the
                // credit note is inserted.
                SettingsStore settingsStore = new SettingsStore(activity);
                settingsStore.open();

                for (int m = 0; m < lineItems.size(); m++) {

                    // Each line is inserted again under its own id and then assigned to the new
                    // credit note.
                    settingsStore.insertLineItem(lineItems.get(m).id, 1,1, 0, lineItems.get(m).productId, "", "", lineItems.get(m).itemName, lineItems.get(m).itemDescription, lineItems.get(m).price, lineItems.get(m).unit, lineItems.get(m).quantity, lineItems.get(m).discount,false,0, lineItems.get(m).notes, lineItems.get(m).category, "", 0,0, 0, "", lineItems.get(m).getExtraData(), lineItems.get(m).getCustomData());
                    settingsStore.assignLineItem(lineItems.get(m).id, creditNoteUid, false);

                    String taxCodes = lineItems.get(m).taxCodes;
                    // split always yields at least one element, so the tax-copy loop runs even for
                    // a line without codes.
                    String[] taxCodeArray = taxCodes.split(",");
                    if (taxCodeArray!=null && taxCodeArray.length > 0) {

                        UsedTaxLoader usedTaxLoader = new UsedTaxLoader();
                        int userId = 0;
                        // The user id is parsed only when the preference is non-empty; otherwise 0
                        // is used.
                        if (!prefs.getString("current_user_id", "").equalsIgnoreCase("")) {
                            userId = Integer.parseInt(prefs.getString("current_user_id", "0"));
                        }

                        for (int k = 0; k < taxCodeArray.length; k++) {
                            // For each tax code, the invoice's used-tax row of this line is
                            // copied onto the credit note, so lines sharing a code keep one each.
                            ArrayList<UsedTaxRecord> usedTaxes = usedTaxLoader.getUsedTaxes(activity, invoices.get(i).id, "usedtaxtoinvoice", taxCodeArray[k]);
                            // Walking backwards keeps indexes valid while rows for other lines are
                            // removed.
                            for (int u = usedTaxes.size() - 1; u >= 0; u--) {
                                if (!lineItems.get(m).id.equals(usedTaxes.get(u).lineItemId)) usedTaxes.remove(u);
                            }
                            if (usedTaxes != null && usedTaxes.size() > 0){

                                // The copy gets a new "UTAX-" id and the selected company, and
                                // keeps the amount, tax id, titles and line id of the first
                                // matching row.
                                settingsStore.insertUsedTax("UTAX-"+ UUID.randomUUID().toString(),"",prefs.getString(AppConstants.SELECTED_COMPANY_KEY, "1"),creditNoteUid,"","","",taxCodeArray[k],Double.parseDouble(usedTaxes.get(0).taxAmount),usedTaxes.get(0).taxUid,usedTaxes.get(0).taxTitle,usedTaxes.get(0).collectiveName,"",updatedatetime,userId,Long.parseLong(updatedatetime),"", AppConstants.RECORD_SOURCE,false,usedTaxes.get(0).lineItemId,"",0,0,usedTaxes.get(0).getExtraData(),usedTaxes.get(0).getCustomData());
                            }
                        }
                    }
                }

                // The invoice is linked to its credit note before the note row itself is inserted.
                settingsStore.linkCreditToInvoice(invoices.get(i).id,creditNoteUid);

                long creditcreatedDate = Calendar.getInstance().getTimeInMillis();
                // The credit note takes the next reference number the store hands out.
                String invoicerefno = settingsStore.getNextReferenceNumber("0");
                // grandTotal fills several amount fields and subtotal its own. The status text
                // comes from the applied string resource, and contact and currency come from the
                // invoice.
                settingsStore.insertCreditNote(creditNoteUid, 1,1, 1,1, 0, invoices.get(i).contactId, "", updatedatetime, grandTotal, grandTotal, 0, subtotal, grandTotal, "", "", "", "", "", "", "", activity.getResources().getString(R.string.applied), "", invoicerefno, "", invoices.get(i).currency, "", "active", "", "", "", "", prefs.getString("current_user_id", ""), AppConstants.RECORD_SOURCE, Long.parseLong(updatedatetime),false,creditcreatedDate,creditcreatedDate,0,0,0,0,0);
                settingsStore.close();
            }
        }

		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Only a BackupListActivity caller gets the restore completion and is finished; other
		// callers get nothing further.
		if (activity instanceof BackupListActivity){
            AllFunction.handleRestoreComplete(activity);
            activity.finish();
        }
	}
}
