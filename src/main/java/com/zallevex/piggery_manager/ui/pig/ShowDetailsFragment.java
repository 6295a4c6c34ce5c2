/*
 * Shows one pig's stored record in a fragment of the pig details screen, and lets the user archive
 * the pig and upload its picture. onResume reads the pig uid from the host activity's intent,
 * loads the record through PigAdapter and fills the bound views. For females it also works out a
 * pregnancy countdown and breeding figures from EventAdapter records. The archive dialog writes
 * archive fields back to the pig row, updates the linked income row for sales, and then calls
 * onResume again to redraw. Picture upload goes from ImagePicker to onActivityResult, then a
 * multipart request, then the stored image path, then loadPicture.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import model.PigModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.dhaval2404.imagepicker.ImagePicker;

import response.UploadResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.sync.ApiCallback;
import app.sync.ApiClient;
import app.util.Utils2;

import enums.EventType;
import enums.SyncStatus;

public class ShowDetailsFragment extends Fragment {
  /**
   * Rebuilt on every onResume from a fresh children cursor, so any reference kept elsewhere refers
   * to the last bind only.
   */
  public ChildrenRecyclerAdapter childrenAdapter;
  /**
   * ButterKnife fills these view fields in onCreateView, so they are null until then and must not
   * be touched earlier.
   */
  @BindView(R.id.tvTagNo)
  TextView tvTagNo;
  @BindView(R.id.tvName)
  TextView tvName;
  @BindView(R.id.tvLitterNo)
  TextView tvLitterNo;
  @BindView(R.id.tvDob)
  TextView tvDob;
  @BindView(R.id.tvAge)
  TextView tvAge;
  @BindView(R.id.tvBreed)
  TextView tvBreed;
  @BindView(R.id.tvGroup)
  TextView tvGroup;
  @BindView(R.id.tvGender)
  TextView tvGender;
  @BindView(R.id.tvWeight)
  TextView tvWeight;
  @BindView(R.id.tvStage)
  TextView tvStage;
  @BindView(R.id.tvRemaining)
  TextView tvRemaining;
  @BindView(R.id.tRowRemaining)
  TableRow tRowRemaining;
  @BindView(R.id.tvStatus)
  TextView tvStatus;
  @BindView(R.id.tRowStatus)
  TableRow tRowStatus;
  @BindView(R.id.tvFarmEntryDate)
  TextView tvFarmEntryDate;
  @BindView(R.id.tvSource)
  TextView tvSource;
  @BindView(R.id.tvSire)
  TextView tvSire;
  @BindView(R.id.tvFather)
  TextView tvFather;
  @BindView(R.id.sourceRow)
  TableRow sourceRow;
  @BindView(R.id.typeRow)
  TableRow typeRow;
  @BindView(R.id.amountRow)
  TableRow amountRow;
  @BindView(R.id.fatherRow)
  TableRow fatherRow;
  @BindView(R.id.goToFather)
  ImageButton goToFather;
  @BindView(R.id.goToAnimal)
  ImageButton goToAnimal;
  @BindView(R.id.tvNotes)
  TextView tvNotes;
  @BindView(R.id.picture)
  ImageView picture;
  @BindView(R.id.button_picture)
  AppCompatButton buttonPicture;
  @BindView(R.id.button_add_picture)
  AppCompatButton buttonAddPicture;
  @BindView(R.id.edit_cattle)
  ImageView editGoat;
  @BindView(R.id.edit_archive)
  ImageView editArchive;
  @BindView(R.id.loading)
  RelativeLayout loading;
  @BindView(R.id.childrenRow)
  TableRow childrenRow;
  @BindView(R.id.childrenCard)
  CardView childrenCard;
  @BindView(R.id.archive_row)
  TableRow archiveRow;
  /**
   * Set at the start of each onResume from the host activity's intent extra "pigUid"; every
   * lookup, update and upload in this class keys on it.
   */
  String pigUid;
  /**
   * Shared by the archive date picker and setDateText. It holds the picked date until it is
   * formatted, then is reset to now.
   */
  private final Calendar calendar = Calendar.getInstance();
  @BindView(R.id.children_recycler_view)
  EmptyRecyclerView mRecyclerView;
  @BindView(R.id.empty_view)
  TextView mEmptyTextView;
  /**
   * Request code handed to ImagePicker and matched again in onActivityResult to recognise the
   * picker's result.
   */
  private static int pickImageRequestCode = 101;
  @BindView(R.id.archive_card)
  CardView archiveCard;
  @BindView(R.id.archiveDate)
  TextView archiveDate;
  @BindView(R.id.archiveReason)
  TextView archiveReason;
  @BindView(R.id.archiveNotes)
  TextView archiveNotes;
  @BindView(R.id.archiveAmount)
  TextView archiveAmount;
  @BindView(R.id.inseminationTv)
  TextView inseminationTv;
  @BindView(R.id.abortionsTv)
  TextView abortionsTv;
  @BindView(R.id.remarkTv)
  TextView remarkTv;
  @BindView(R.id.breeding_card)
  CardView breedingCard;

  /**
   * Both adapters are obtained through getInstance() and do the database reads and writes for pigs
   * and incomes.
   */
  PigAdapter pigAdapter = PigAdapter.getInstance();
  IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();

  /**
   * Uploading needs the record to exist on the server, so unsynced pigs only get a warning and the
   * picker never opens.
   */
  private void onAddPictureClick(@NonNull PigModel pigModel, View view) {
    if (SyncStatus.NOT_SYNCED.name().equals(pigModel.getSyncStatus())) {
      Utils2.showWarningToast("You need to sync this pig record with the website before you can upload its picture!");
    } else {
      String[] mimeTypes = {"image/png", "image/jpg", "image/jpeg"};
      // The picker limits gallery files to PNG or JPEG, forces a crop, and caps size and
      // dimensions at 1080 by 1080; its result arrives in onActivityResult under
      // pickImageRequestCode.
      ImagePicker.with(this)
          .galleryMimeTypes(mimeTypes)
          .crop()
          .compress(2048)
          .maxResultSize(1080, 1080)
          .start(pickImageRequestCode);
    }
  }

  private void onGoToAnimalClick(@NonNull PigModel pigModel, View view) {
    // The lookup goes by mother tag, and the uid is read from the cursor as returned. The cursor is
    // closed before the activity starts.
    Cursor oCattle = pigAdapter.getCattleByTag(pigModel.getMotherTag());
    // A null cursor means no pig carries the mother tag, so the user sees a toast naming the tag
    // that was searched.
    if (oCattle != null) {
      Intent intent = new Intent(getActivity(), ShowPigActivity.class);
      // NEW_TASK lets the same ShowPigActivity open again on top for the parent pig.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("pigUid", oCattle.getString(oCattle.getColumnIndexOrThrow("uid")));
      Utils2.closeCursor(oCattle);
      startActivity(intent);
    } else
      Utils2.showWarningToast("Could not find pig with tag [" + pigModel.getMotherTag() + "]");
  }

  /**
   * Same flow as onGoToAnimalClick, but it searches by the father tag instead of the mother tag.
   */
  private void onGoToFatherClick(@NonNull PigModel pigModel, View view) {
    Cursor oCattle = pigAdapter.getCattleByTag(pigModel.getFatherTag());
    if (oCattle != null) {
      Intent intent = new Intent(getActivity(), ShowPigActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("pigUid", oCattle.getString(oCattle.getColumnIndexOrThrow("uid")));
      Utils2.closeCursor(oCattle);
      startActivity(intent);
    } else
      Utils2.showWarningToast("Could not find pig with tag [" + pigModel.getFatherTag() + "]");
  }

  /**
   * Checks that the record still exists before opening the editor, so a pig removed elsewhere
   * gives a warning instead of an empty edit screen.
   */
  private void onEditPigClick(View view) {
    Cursor oCursor = pigAdapter.getPig(pigUid);
    if (oCursor == null) {
      Utils2.showWarningToast(getString(R.string.nolonger_exists));
    } else {
      Intent i = new Intent(requireActivity(), CreatePigActivity.class);
      // INSERT_OR_EDIT together with the pigUid extra tells CreatePigActivity to load and edit
      // this record rather than create a new one.
      i.setAction(Intent.ACTION_INSERT_OR_EDIT);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.putExtra("pigUid", pigUid);
      Utils2.closeCursor(oCursor);
      startActivity(i);
    }
  }

  private void onEditArchiveClick(@NonNull PigModel pigModel, View view) {
    // The permission check applies only to synced records. A synced pig needs both edit-records
    // and view-income permission, because the dialog can change the sale amount. Unsynced records
    // open the dialog without any check.
    if (pigAdapter.isSynced(pigUid) && (!WalletApplication.hasPermission(WalletApplication.editRecordsPermission) || !WalletApplication.hasPermission(WalletApplication.viewIncomePermission))) {
      Utils2.showWarningToast(requireContext().getString(R.string.not_allowed) + WalletApplication.editRecordsPermission + getString(R.string.ask_farm_owner));
      return;
    }
    showArchiveDialog(pigModel);
  }

  /**
   * Called from the dialog's show listener, because AlertDialog buttons only exist once the dialog
   * is shown. Cancel is coloured as the danger action and Save as neutral.
   */
  private void styleDialogButtons(DialogInterface dialog) {
    Context context = requireContext();
    AlertDialog alertDialog = (AlertDialog) dialog;
    Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

    negativeButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
    positiveButton.setBackgroundColor(context.getResources().getColor(R.color.neutral_button_color));

    negativeButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
    positiveButton.setTextColor(context.getResources().getColor(R.color.bpWhite));

    negativeButton.setAllCaps(false);
    positiveButton.setAllCaps(false);

    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    // Only the negative button gets the 20 px side margins, which spaces it from the positive
    // button.
    btnParams.setMargins(20, 0, 20, 0);
    negativeButton.setLayoutParams(btnParams);
  }

  /**
   * DatePicker months are zero-based, the same as Calendar.MONTH, so monthOfYear goes into the
   * calendar unchanged.
   */
  private void onDateSet(EditText editText, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, monthOfYear);
    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    setDateText(editText);
  }

  /**
   * The picker opens at the shared calendar's date, which setDateText resets to today after each
   * pick.
   */
  private void showDatePicker(Context context, DatePickerDialog.OnDateSetListener date, View view) {
    DatePickerDialog dialog = new DatePickerDialog(context,
        AlertDialog.THEME_HOLO_LIGHT,
        date,
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));
    // Capping at the current time stops an archive date from being set in the future.
    dialog.getDatePicker().setMaxDate(new Date().getTime());
    dialog.show();
  }


  /**
   * Reads the dialog fields, builds the archive column values, then checks them. Only a valid
   * combination reaches saveArchive and dismisses the dialog. The spinner text is lower-cased
   * here, so every comparison below uses lower-case labels.
   */
  private void archivePig(Spinner archiveReasonSpinner, EditText dateOfArchivingEt, EditText notes, EditText otherReasonEt, EditText amountEt, DialogInterface dialog, int id) {
    String reason = archiveReasonSpinner.getSelectedItem().toString().toLowerCase();
    String dateOfArchiving = dateOfArchivingEt.getText().toString();
    String notesStr = notes.getText().toString();
    String otherReason = otherReasonEt.getText().toString();
    String saleAmountStr = amountEt.getText().toString();

    // For "other" the free-text reason is stored as the case; otherwise the spinner label is, e.g.
    // "Sold" becomes "sold".
    String reasonToSave = "other".equals(reason) ? otherReason : reason;

    ContentValues values = new ContentValues();
    values.put("status", "archived");
    // The archive date goes into delete_date, the notes into delete_reason and the reason into
    // delete_case; showArchiveDialog and onResume read them back under the same pairing.
    values.put("delete_date", dateOfArchiving);
    values.put("delete_reason", notesStr);

    // sale_amount is written only for a sale with a typed amount. A blank amount leaves the stored
    // value untouched.
    if ("sold".equals(reason) && !Utils2.isBlank(saleAmountStr)) {
      values.put("sale_amount", Double.parseDouble(saleAmountStr));
    }
    values.put("delete_case", reasonToSave);

    // The placeholder matches only because the spinner text was lower-cased. An empty date, which
    // is the state before any pick, fails here too.
    if (reason.equals("- reason for archiving -") || "".equals(dateOfArchiving)) {
      Utils2.showWarningToast("Please fill date and reason!");
    } else if (reason.equals("other")) {
      if (!Utils2.isBlank(otherReason)) {
        saveArchive(values, reasonToSave, saleAmountStr, dateOfArchiving, notesStr);
        dialog.dismiss();
      } else
        Utils2.showWarningToast("No reason specified. Pig not archived!");
    } else {
      // A blank amount on a sale becomes "0" so saveArchive can parse it for the income row. For
      // example, Sold with an empty amount writes income amount 0.0 but no sale_amount on the pig.
      if ("sold".equals(reason) && Utils2.isBlank(saleAmountStr)) { saleAmountStr = "0"; }
      saveArchive(values, reasonToSave, saleAmountStr, dateOfArchiving, notesStr);
      dialog.dismiss();
    }
  }

  /**
   * Used as the Cancel handler; cancel closes the dialog without saving.
   */
  private static void cancelDialog(DialogInterface dialog, int id) {
    dialog.cancel();
  }

  /**
   * Builds the archive form in code: reason spinner, "other" text, date, amount and notes, all
   * pre-filled from the stored archive fields. Save goes through archivePig and Cancel through
   * cancelDialog.
   */
  private void showArchiveDialog(@NonNull PigModel pigModel) {
    Context context = requireContext();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Single-line fields get a fixed 150 px height. The spinner and notes use wrap_content, so
    // notes can grow past its three minimum lines.
    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);

    layoutParams.setMargins(50, 30, 50, 30);
    layoutParams2.setMargins(50, 30, 50, 30);

    final Spinner archiveReasonSpinner = new Spinner(context);
    final EditText dateOfArchivingEt = new EditText(context);
    final EditText notes = new EditText(context);
    final EditText otherReasonEt = new EditText(context);
    final EditText amountEt = new EditText(context);

    archiveReasonSpinner.setLayoutParams(layoutParams);
    archiveReasonSpinner.setBackgroundResource(R.drawable.spinner_background);
    dateOfArchivingEt.setPadding(20, 20, 20, 20);
    notes.setPadding(20, 20, 20, 20);
    otherReasonEt.setPadding(20, 20, 20, 20);
    amountEt.setPadding(20, 20, 20, 20);
    dateOfArchivingEt.setLayoutParams(layoutParams2);
    dateOfArchivingEt.setBackgroundResource(R.drawable.my_edit_text);
    // Not focusable, so no keyboard opens: the date can only be set through the click listener and
    // the picker.
    dateOfArchivingEt.setFocusable(false);
    dateOfArchivingEt.setText(pigModel.getDeleteDate());
    dateOfArchivingEt.setHint("Date of event ... *");
    notes.setLayoutParams(layoutParams);
    notes.setBackgroundResource(R.drawable.my_edit_text);
    notes.setHint("Notes ...");
    notes.setText(pigModel.getDeleteReason());
    notes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    notes.setMinLines(3);
    otherReasonEt.setLayoutParams(layoutParams2);
    otherReasonEt.setBackgroundResource(R.drawable.my_edit_text);
    otherReasonEt.setHint("Enter reason ... *");
    otherReasonEt.setText(pigModel.getDeleteCase());
    // The "other" text and the amount field start hidden; the spinner listener shows the one that
    // fits the selected reason.
    otherReasonEt.setVisibility(View.GONE);
    amountEt.setLayoutParams(layoutParams2);
    amountEt.setBackgroundResource(R.drawable.my_edit_text);
    amountEt.setHint("Amount sold ...");
    // String concatenation turns the stored amount into editable text.
    amountEt.setText(pigModel.getSaleAmount() + "");
    amountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    amountEt.setVisibility(View.GONE);
    // Both lambdas capture dateOfArchivingEt, so a picked date is written into this dialog's field
    // through onDateSet.
    DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> onDateSet(dateOfArchivingEt, view, year, monthOfYear, dayOfMonth);

    dateOfArchivingEt.setOnClickListener(v -> showDatePicker(context, date, v));

    ArrayList<String> reasons = getArchiveReasons();
    ArrayAdapter<String> dataAdapter = new ArrayAdapter(context, R.layout.spinner_dropdown_item, reasons);
    archiveReasonSpinner.setAdapter(dataAdapter);

    // findSpinnerPosition gives 0 both for the placeholder and for a stored case that matches no
    // label. Both map to index 4, "Other", so a custom reason shows up in the pre-filled "other"
    // text field. For example, stored "lost" selects 1, while a custom reason selects 4.
    int index = findSpinnerPosition(archiveReasonSpinner, pigModel.getDeleteCase());
    if (index == 0) index = 4;
    archiveReasonSpinner.setSelection(index);
    // The spinner is disabled, so the reason chosen above cannot be changed in this dialog; only
    // date, notes, amount and "other" text can be edited.
    archiveReasonSpinner.setEnabled(false);

    // Toggles the extra fields by reason. "other" shows the reason field, "sold" shows the amount,
    // and anything else hides both. Selecting "other" leaves the amount's visibility as it was.
    archiveReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String spinnerItem = archiveReasonSpinner.getSelectedItem().toString().toLowerCase();
        if (spinnerItem.equals("other")) {
          otherReasonEt.setVisibility(View.VISIBLE);
        } else {
          otherReasonEt.setVisibility(View.GONE);
          if (spinnerItem.equals("sold")) {
            amountEt.setVisibility(View.VISIBLE);
          } else {
            amountEt.setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // The order of addView calls sets the top-to-bottom order of the form.
    layout.addView(archiveReasonSpinner);
    layout.addView(otherReasonEt);
    layout.addView(dateOfArchivingEt);
    layout.addView(amountEt);
    layout.addView(notes);

    builder.setView(layout);
    builder.setTitle(context.getString(R.string.title_archive_pig));
    builder.setCancelable(true);
    builder
        .setPositiveButton(
            R.string.save,
            (dialog, id) -> archivePig(archiveReasonSpinner, dateOfArchivingEt, notes, otherReasonEt, amountEt, dialog, id));

    builder
        .setNegativeButton(
            R.string.cancel_add,
            (dialog, id) -> cancelDialog(dialog, id));

    final AlertDialog dialog = builder.create();
    // Styling waits for the show listener, because getButton would have nothing to return before
    // the dialog is shown.
    dialog.setOnShowListener(dialog1 -> styleDialogButtons(dialog1));

    dialog.show();
  }

  /**
   * Writes the archive values to the pig, and for a sale also rewrites the existing income row
   * tied to this pig with the date, amount and notes. A sale with no income row updates only the
   * pig. The fragment then redraws through onResume.
   */
  private void saveArchive(ContentValues values, String reason, String saleAmountStr, String dateOfArchiving, String notes) {
    pigAdapter.updateRecord(pigUid, values);

    if ("sold".equals(reason)) {
      // Only the first row of the cursor is used, so a single income row per pig is updated.
      Cursor cursor = incomeAdapter.getIncomeForPig(pigUid);
      if (cursor != null) {
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        ContentValues incomeValues = new ContentValues();
        incomeValues.put("pig_id", pigUid);
        incomeValues.put("date", dateOfArchiving);
        // saleAmountStr reaches here already non-blank, because archivePig replaces a blank sale
        // amount with "0" first.
        incomeValues.put("amount", Double.parseDouble(saleAmountStr));
        incomeValues.put("notes", notes);
        incomeAdapter.updateRecord(uid, incomeValues);
      }
      Utils2.closeCursor(cursor);
    }
    Utils2.showSuccessToast(getString(R.string.title_updated));
    // Calling onResume again re-reads the record, so the archive card, status and listeners show
    // the saved state at once.
    onResume();
  }

  /**
   * Formats the shared calendar as yyyy-MM-dd in the US locale, e.g. 2020-03-05. This matches the
   * date format stored and compared elsewhere.
   */
  private void setDateText(EditText editText) {
    SimpleDateFormat dif = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    editText.setText(dif.format(calendar.getTime()));
    // Clears any error marker on the field now that it has a value.
    editText.setError(null);
    // Resetting to now makes the next picker open on today instead of the last picked date.
    calendar.setTime(new Date());
  }

  /**
   * Label order matters. Index 0 is the placeholder archivePig rejects, and index 4 "Other" is the
   * fallback position used in showArchiveDialog.
   */
  private ArrayList<String> getArchiveReasons() {
    ArrayList<String> reasons = new ArrayList<>();

    reasons.add(0, "- Reason for archiving -");
    reasons.add("Lost");
    reasons.add("Dead");
    reasons.add("Sold");
    reasons.add("Other");

    return reasons;
  }

  /**
   * Compares each lower-cased label with value unchanged, so value must already be lower case,
   * e.g. "sold" finds 3. With no match the result stays 0, and if several labels match, the last
   * one wins.
   */
  private int findSpinnerPosition(Spinner spinner, String value) {
    int index = 0;
    for (int i = 0; i < spinner.getCount(); i++) {
      String spinnerText = spinner.getItemAtPosition(i).toString().toLowerCase();
      if (spinnerText.equals(value)) {
        index = i;
      }
    }
    return index;
  }

  /**
   * The type comes from the content resolver for content URIs and from the file extension for file
   * URIs. For example, a file URI ending in ".JPG" gives extension "jpg", which is lower-cased
   * before the lookup. Any other scheme gives null.
   */
  private String getMimeType(Context context, Uri uri) {
    String mimeType;
    String uriScheme = uri.getScheme();
    switch (uriScheme) {
      case ContentResolver.SCHEME_CONTENT:
        ContentResolver cr = context.getContentResolver();
        mimeType = cr.getType(uri);
        break;

      case ContentResolver.SCHEME_FILE:
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.US);
        mimeType = mime.getMimeTypeFromExtension(fileExtension);
        break;

      default:
        mimeType = null;
    }
    return mimeType;
  }

  /**
   * Reloads the stored image path through loadPicture.
   */
  private void onPictureClick(@NonNull PigModel pigModel, View view) {
    loadPicture(pigModel.getImage());
  }

  /**
   * Needs a signed-in farm account, shown by a non-blank user email; without one the image view is
   * hidden. A blank path shows the bundled placeholder and offers adding a picture. Otherwise the
   * image is fetched by Glide from the website path, with a loading overlay.
   */
  @SuppressWarnings("ConstantConditions")
  public void loadPicture(String url) {
    // The application context is used for Glide rather than the fragment, so a load is not tied to
    // this fragment's lifecycle.
    Context context = WalletApplication.getAppContext();
    if (context == null) return;
    String userId = WalletApplication.getUserEmail();
    if (Utils2.isBlank(userId)) {
      Utils2.showWarningToast("You need to have a farm account to upload pictures!");
      picture.setVisibility(View.GONE);
    } else {
      picture.setVisibility(View.VISIBLE);
      if (Utils2.isBlank(url)) {
        // The placeholder drawable is looked up by name at run time instead of through the
        // generated R constant.
        int id = getResources().getIdentifier("no_cattle_picture", "drawable", context.getPackageName());
        Glide
            .with(context)
            .load(id)
            .error(ContextCompat.getDrawable(context, R.drawable.no_internet))
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(picture);

        buttonPicture.setVisibility(View.GONE);
        buttonAddPicture.setVisibility(View.VISIBLE);
      } else {
        // The stored value is a relative path that gets appended to the website base address.
        String imageUrl = "https://piggery.example/" + url;

        // The overlay stays visible until one of the listener callbacks below hides it.
        loading.setVisibility(View.VISIBLE);
        Glide
            .with(context)
            .load(imageUrl)
            .error(ContextCompat.getDrawable(context, R.drawable.no_internet))
            .transition(DrawableTransitionOptions.withCrossFade())
            .skipMemoryCache(true)
            .listener(new RequestListener<Drawable>() {
              @Override
              public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                buttonPicture.setText("Could not connect to website!");
                loading.setVisibility(View.GONE);
                // Returning false lets Glide go on and put the error drawable into the image view.
                return false;
              }

              // On success the view button hides and the add button shows, so a picture can be
              // replaced. Returning false lets Glide set the image itself.
              @Override
              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                buttonPicture.setVisibility(View.GONE);
                buttonAddPicture.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                return false;
              }
            })
            .into(picture);
      }
    }
  }

  /**
   * Handles only successful results for the picture request. It builds a multipart upload from the
   * picked file, named "picture", plus the pig uid as form field ownerID, and sends it with the
   * auth token.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == pickImageRequestCode) {
        // The picked URI's path is used directly as a local file path, which fits the file URIs
        // the picker returns after cropping and compressing.
        Uri imageUri = data.getData();
        File file = new File(imageUri.getPath());

        String mimeType = getMimeType(getActivity(), imageUri);

        RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);

        MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);

        // ownerID tells the server which pig record the picture belongs to.
        RequestBody ownerID = RequestBody.create(MultipartBody.FORM, pigUid);

        ProgressDialog progress = new ProgressDialog(getActivity());
        // ApiCallback gets the activity and a progress dialog to show while the request runs, with
        // the given message.
        ApiClient.getInstance().getService().uploadPicture(WalletApplication.getAuthToken(), ownerID, body).enqueue(new ApiCallback<UploadResponse>(getActivity(), progress, "Uploading picture....") {
          @Override
          public void onError(@NonNull String msg) {
            // A timeout message is swapped for a clearer one saying an internet connection is
            // needed.
            if (requireContext().getString(R.string.connection_timeout).equals(msg))
              msg = requireContext().getString(R.string.internet_needed_to_upload_picture);
            Utils2.showWarningToast(msg);
            if (progress.isShowing())
              progress.dismiss();
          }

          @Override
          public void onSuccess(@NonNull UploadResponse o) {
            // An empty image path in the response means nothing was stored. Otherwise the returned
            // path is saved on the pig and displayed at once.
            if (!"".equals(o.getImage())) { //image was uploaded successfully
              ContentValues values = new ContentValues();
              values.put("image", o.getImage());
              pigAdapter.updateRecord(pigUid, values);
              Utils2.showSuccessToast("Picture successfully uploaded!");
              loadPicture(o.getImage());
            }
          }
        });
      }
    } else {
      // A non-OK result is either a picker error, whose text comes from ImagePicker, or a cancel.
      Utils2.showWarningToast((resultCode == ImagePicker.RESULT_ERROR) ? ImagePicker.getError(data) : "Cancelled");
    }
  }

  /**
   * Binds the views and sets up the children list once. All record data is filled later in
   * onResume, so it refreshes whenever the screen returns.
   */
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_show_pig, container, false);
    ButterKnife.bind(this, root);
    // The empty view is shown by the list whenever the children adapter has no rows.
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setEmptyView(mEmptyTextView);
    return root;
  }

  /**
   * Rebuilds the whole screen from the database each time. This covers returning from the editor
   * and the direct call after saving an archive. If the record is missing, nothing is bound and
   * the cursor is simply closed.
   */
  @Override
  public void onResume() {
    super.onResume();
    pigUid = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("pigUid");
    Cursor pCursor = pigAdapter.getPig(pigUid);
    if (pCursor != null) {
      PigModel pigModel = pigAdapter.buildModelInstance(pCursor);

      tvTagNo.setText(pigModel.getTagNo());
      tvName.setText(Utils2.isBlank(pigModel.getName()) ? getString(R.string.unknown) : pigModel.getName());
      tvLitterNo.setText(pigModel.getLitterNo());

      // A weight of 0 means not recorded, so the field keeps its layout text.
      if (pigModel.getWeight() != 0) tvWeight.setText(Utils2.formatNumber(pigModel.getWeight()));
      if (!"".equals(pigModel.getDateOfBirth())) {
        tvDob.setText(Utils2.formatDateLong(pigModel.getDateOfBirth()));
        // Age is shown only for active pigs, since an archived pig's age would keep counting after
        // it left the farm.
        if ("active".equals(pigModel.getStatus()))
          tvAge.setText(Utils2.describeAgeSince(pigModel.getDateOfBirth()));
      }

      // Capitalises the first letter and lower-cases the rest, e.g. "FEMALE" becomes "Female". An
      // empty gender string would throw on substring(0, 1).
      tvGender.setText(pigModel.getGender().substring(0, 1).toUpperCase() + pigModel.getGender().substring(1).toLowerCase());
      // Breed and group rows are left as laid out when the record points at the "default" entry.
      if (pigModel.getBreed() != null && !"default".equals(pigModel.getBreed().getUid()))
        tvBreed.setText(pigModel.getBreed().getName());
      if (pigModel.getGroup() != null && !pigModel.getGroup().getUid().equals("default"))
        tvGroup.setText(pigModel.getGroup().getName());
      tvStage.setText(pigModel.getStage().substring(0, 1).toUpperCase() + pigModel.getStage().substring(1).toLowerCase());
      // The gender comparison is case-sensitive against "FEMALE" as stored. Only this branch shows
      // the remaining-time and status rows and uses accent colours.
      if (pigModel.getGender().equals("FEMALE")) {
        tRowRemaining.setVisibility(View.VISIBLE);
        mEmptyTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_accent));
        tRowStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(Utils2.capitalize(pigModel.getSecondStage()));
        EventAdapter eventAdapter = EventAdapter.getInstance();
        // A pregnant sow gets a due-date countdown, preferring the latest pregnancy record over
        // the latest service record.
        if ("pregnant".equals(pigModel.getSecondStage())) {
          Cursor pregCursor = eventAdapter.getLatestPregnancyRecord(pigUid);
          Cursor abortCursor = eventAdapter.getLatestAbortionRecord(pigUid);
          if (pregCursor != null) {
            String dueDate = pregCursor.getString(pregCursor.getColumnIndexOrThrow("delivery_date"));
            // A pregnancy record without a delivery date leaves the remaining text empty and the
            // status as its capitalised stage.
            if (!Utils2.isBlank(dueDate)) { //if delivery date was entered
              String pregDate = pregCursor.getString(pregCursor.getColumnIndexOrThrow("date"));
              String abortDate = null;
              if (abortCursor != null) {
                abortDate = abortCursor.getString(abortCursor.getColumnIndexOrThrow("date"));
              }
              // The countdown is shown only when there is no abortion record, or when
              // Utils2.isEndAfterStart(pregDate, abortDate) is false.
              if (abortDate == null || !Utils2.isEndAfterStart(pregDate, abortDate)) {
                // For example, 5 days left shows a bold "Pregnant" status and "(… left)", while 0
                // or fewer days shows the overdue note.
                long daysLeft = Utils2.daysUntilOptional(dueDate, false);
                if (daysLeft > 0 && "pregnant".equals(pigModel.getSecondStage())) {
                  tvStatus.setText("Pregnant");
                  tvStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_accent));
                  tvStatus.setTypeface(Typeface.DEFAULT_BOLD);
                  tvRemaining.setText("(" + Utils2.describeDaysAgo(daysLeft) + " left)." +
                      "\nExpected to give birth on: " + Utils2.formatDateLong(dueDate) +
                      " based on the most recent pregnancy event record found.");
                } else if (daysLeft <= 0) {
                  // The status keeps its capitalised stage in this case. Only the remaining-time
                  // text changes to the overdue note.
                  tvRemaining.setText("(Might be overdue!)" +
                      "\nThis pig was expected to give birth on: " + Utils2.formatDateLong(dueDate) +
                      " based on the most recent pregnancy event record found.");
                }
              }
            }
          } else {
            // Without a pregnancy record, the due date falls back to the service date plus the
            // configured gestation days from getDateAfterConfiguredDays.
            Cursor serviceCursor = eventAdapter.getLatestServiceRecord(pigUid);
            if (serviceCursor != null) {
              String serviceDate = serviceCursor.getString(serviceCursor.getColumnIndexOrThrow("date"));
              if (!Utils2.isBlank(serviceDate)) {
                String dueDate = Utils2.getDateAfterConfiguredDays(serviceDate);
                // With true, the service date is passed instead of a due date. The due date shown
                // comes from getDateAfterConfiguredDays.
                long daysLeft = Utils2.daysUntilOptional(serviceDate, true);
                if (daysLeft > 0 && "pregnant".equals(pigModel.getSecondStage())) {
                  tvStatus.setText("Pregnant");
                  tvStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_accent));
                  tvStatus.setTypeface(Typeface.DEFAULT_BOLD);
                  tvRemaining.setText("(" + Utils2.describeDaysAgo(daysLeft) + " left)." +
                      "\nExpected to give birth on: " + Utils2.formatDateLong(dueDate) +
                      " based on the most recent breeding event record. No latest pregnancy event found!");
                } else if (daysLeft <= 0) {
                  tvRemaining.setText("(Might be overdue!)" +
                      "\nThis pig was expected to give birth on: " + Utils2.formatDateLong(dueDate) +
                      " based on the most recent breeding event record. No latest pregnancy event found!");
                }
              }
              Utils2.closeCursor(serviceCursor);
            } else {
              // With neither record type, the user is told that no countdown can be worked out.
              tvRemaining.setText("There's no record of latest pregnancy or breeding events for this pig.");
            }
          }
          // Both event cursors are closed here, after every branch that reads them has finished.
          Utils2.closeCursor(pregCursor);
          Utils2.closeCursor(abortCursor);
        }

        // Female pigs get accent-coloured rows and picture buttons; the else branch sets the
        // primary colours for other pigs.
        childrenRow.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.theme_accent));
        buttonPicture.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.round_shape_accent));
        buttonAddPicture.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.round_shape_accent));
        typeRow.setBackgroundColor(getResources().getColor(R.color.theme_accent));

        // The latest birth date drives both the breeding card test and the "Gave birth on" text
        // below.
        String dueDate = eventAdapter.getLatestBirthDate(pigUid);
        // The breeding card is shown only for active gilts or sows that are lactating or
        // non-lactating and at least 60 days past their last birth.
        if (
            "active".equals(pigModel.getStatus()) &&
                ("non_lactating".equals(pigModel.getSecondStage()) || "lactating".equals(pigModel.getSecondStage())) &&
                ("gilt".equals(pigModel.getStage()) || "sow".equals(pigModel.getStage())) &&
                (Utils2.daysSince(dueDate) >= 60) // at least 60 days since the last birth
        ) {
          breedingCard.setVisibility(View.VISIBLE);
          // Inseminations and abortions are counted within the two bounds returned by
          // presetDateRange(12). The remark is derived from both counts.
          String[] dates = Utils2.presetDateRange(12);
          // Both counts use the event type names as stored in the events table. The advice text
          // comes from Utils2.getBreedingAdvice and the two counts.
          int insemiCount = eventAdapter.getAllByCattleCount(pigUid, EventType.INSEMINATED.name(), dates[0], dates[1]);
          int abortCount = eventAdapter.getAllByCattleCount(pigUid, EventType.ABORTED_PREGNANCY.name(), dates[0], dates[1]);
          inseminationTv.setText(insemiCount + "");
          abortionsTv.setText(abortCount + "");
          remarkTv.setText(Utils2.getBreedingAdvice(insemiCount, abortCount));

          // This repeats the second-stage test from the card condition, so for these pigs the
          // remaining text becomes the last service date.
          if ("non_lactating".equals(pigModel.getSecondStage()) || "lactating".equals(pigModel.getSecondStage())) {
            Cursor pCursor2 = eventAdapter.getLatestServiceRecord(pigUid);
            if (pCursor2 != null) {
              tvRemaining.setText("Last bred on: " + Utils2.formatDateLong(pCursor2.getString(pCursor2.getColumnIndexOrThrow("date"))));
            }
            Utils2.closeCursor(pCursor2);
          }
        } else {
          breedingCard.setVisibility(View.GONE);
          // Despite its name, this holds the days since the latest birth. A lactating sow within
          // 180 days of it shows the birth date instead.
          long daysLeft = Utils2.daysSince(dueDate);
          if ("lactating".equals(pigModel.getSecondStage()) && daysLeft <= 180) { //number of days since last giving birth
            tvRemaining.setText("Gave birth on: " + Utils2.formatDateLong(dueDate));
          }
        }
      } else {
        // Non-female pigs hide the remaining-time and status rows and switch to primary theme
        // colours.
        tRowRemaining.setVisibility(View.GONE);
        mEmptyTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_primary));
        tRowStatus.setVisibility(View.GONE);
        typeRow.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        childrenRow.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.theme_primary));
        buttonPicture.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.round_shape));
        buttonAddPicture.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.round_shape));
      }

      // Children are found by this pig's tag and gender, i.e. as mother or as father. The cursor
      // goes to the adapter and is not closed here.
      Cursor cursor = pigAdapter.getPigChildren(pigModel.getTagNo(), pigModel.getGender());
      childrenCard.setVisibility(View.VISIBLE);
      childrenAdapter = new ChildrenRecyclerAdapter(cursor);
      childrenAdapter.activity = getActivity();
      // Not selectable, so the children list only displays rows.
      childrenAdapter.isSelectable = false;
      mRecyclerView.setAdapter(childrenAdapter);
      mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      mRecyclerView.setEmptyView(mEmptyTextView);

      // An empty farm entry date leaves the field as laid out.
      if (!"".equals(pigModel.getFarmEntryDate())) {
        tvFarmEntryDate.setText(Utils2.formatDateLong(pigModel.getFarmEntryDate()));
      }

      tvSource.setText(getSourceLabel(pigModel));

      tvSire.setText(pigModel.getMotherTag());
      tvFather.setText(pigModel.getFatherTag());
      tvNotes.setText(pigModel.getNotes());

      // The father and mother buttons appear only when a tag is stored to search by.
      if (Utils2.isBlank(pigModel.getFatherTag())) {
        goToFather.setVisibility(View.GONE);
      } else {
        goToFather.setVisibility(View.VISIBLE);
      }

      if (Utils2.isBlank(pigModel.getMotherTag())) {
        goToAnimal.setVisibility(View.GONE);
      } else {
        goToAnimal.setVisibility(View.VISIBLE);
      }


      // The listeners are set again on each resume, so they capture the freshly loaded model
      // instead of an earlier one.
      buttonPicture.setOnClickListener(view -> onPictureClick(pigModel, view));
      buttonAddPicture.setOnClickListener(view -> onAddPictureClick(pigModel, view));
      goToAnimal.setOnClickListener(view -> onGoToAnimalClick(pigModel, view));
      goToFather.setOnClickListener(view -> onGoToFatherClick(pigModel, view));


      // The archive card shows the stored date, case and notes only for archived pigs.
      if ("archived".equals(pigModel.getStatus())) {
        archiveCard.setVisibility(View.VISIBLE);
        archiveDate.setText(Utils2.formatDateLong(pigModel.getDeleteDate()));
        archiveReason.setText(Utils2.capitalize(pigModel.getDeleteCase()));
        archiveNotes.setText(pigModel.getDeleteReason());
        if ("sold".equals(pigModel.getDeleteCase())) {
          // A sale amount is shown only to users allowed to view income. Without that permission
          // the amount row stays hidden.
          if (WalletApplication.hasPermission(WalletApplication.viewIncomePermission)) {
            amountRow.setVisibility(View.VISIBLE);
            archiveAmount.setText(Utils2.formatCurrency(pigModel.getSaleAmount()));
          } else amountRow.setVisibility(View.GONE);
        } else {
          amountRow.setVisibility(View.GONE);
        }
      } else {
        archiveCard.setVisibility(View.GONE);
      }

      // The archive edit button gets the current model, so the dialog is pre-filled with what is
      // stored now.
      editGoat.setOnClickListener(view -> onEditPigClick(view));
      editArchive.setOnClickListener(view -> onEditArchiveClick(pigModel, view));
    }

    // Closes the pig cursor once the model has been built and every field is filled.
    Utils2.closeCursor(pCursor);
  }

  /**
   * Maps the stored add case to a label: "BORN" and "PURCHASED" get their localised strings, and
   * any other value is shown as stored. A null add case would throw in the string switch.
   */
  String getSourceLabel(@NonNull PigModel pigModel) {
    switch (pigModel.getAddCase()) {
      case "BORN":
        return requireContext().getString(R.string.born_of_farm);
      case "PURCHASED":
        return requireContext().getString(R.string.purchased);
      default:
        return pigModel.getAddCase();
    }
  }
}
