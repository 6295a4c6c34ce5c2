/*
 * Screen for creating a new expense or editing a stored one for the active farm. The expense-type
 * spinner drives everything else: each selection shows one set of inputs, and in edit mode it
 * reloads the stored expense into the fields. The category and feed-name spinners are filled from
 * database cursors into parallel key maps and label lists. Dialogs can insert new categories or
 * feed names and then reload the lists. The save menu item validates the fields each type needs,
 * then either inserts a new Expense (plus a Feed row for feed expenses) or updates the existing
 * row, and finishes the activity. A shared Calendar carries the picked date between the date
 * pickers and the date field.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import model.ActiveFarm;
import model.Expense;
import model.ExpenseCategory;
import model.Feed;
import model.FeedNameModel;

import app.util.FieldTextWatcher;
import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import enums.FilterType;
import enums.SyncStatus;

public class CreateExpenseFragment extends Fragment {
  /**
   * These views are injected by ButterKnife.bind in onCreateView, so they are null until that
   * call; every method touching them must run after the view is created.
   */
  @BindView(R.id.date) TextInputEditText date;
  @BindView(R.id.name) TextInputEditText name;
  @BindView(R.id.amount) TextInputEditText amount;
  @BindView(R.id.quantity) TextInputEditText quantity;
  @BindView(R.id.receipt) TextInputEditText receipt;
  @BindView(R.id.notes) TextInputEditText notes;
  @BindView(R.id.incomeType) Spinner incomeType;
  @BindView(R.id.categorySpinner) CustomSearchableSpinner categorySpinner;
  @BindView(R.id.feedNameSpinner) CustomSearchableSpinner feedNameSpinner;

  @BindView(R.id.amountLayout) TextInputLayout amountLayout;
  @BindView(R.id.dateLayout) TextInputLayout dateLayout;
  @BindView(R.id.categoryLayout) RelativeLayout categoryLayout;
  @BindView(R.id.feedNameLayout) RelativeLayout feedNameLayout;
  @BindView(R.id.nameLayout) TextInputLayout nameLayout;
  @BindView(R.id.quantityLayout) TextInputLayout quantityLayout;

  @BindView(R.id.addCategoryBtn) ImageButton addCategoryBtn;
  @BindView(R.id.addFeedNameBtn) ImageButton addFeedNameBtn;
  /**
   * Keyed by record uid; the value is what findSpinnerPosition looks up in the spinner, and
   * getSelectedKey maps the spinner choice back to its key. The load methods replace both
   * collections, so any reference kept from before a reload is stale.
   */
  LinkedHashMap<String, String> categoryIds = new LinkedHashMap<>();
  List<String> categoryNames = new ArrayList<>();
  LinkedHashMap<String, String> feedNameIds = new LinkedHashMap<>();
  List<String> feedNames = new ArrayList<>();

  /**
   * Starts at the current time and is changed only by onDateChosen; both pickers open at its
   * fields, so reopening a picker shows the last chosen date.
   */
  private final Calendar calendar = Calendar.getInstance();
  private ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
  private ExpenseCategoryAdapter expenseCategoryAdapter =
          ExpenseCategoryAdapter.getInstance();
  private  FeedNameAdapter feedNameAdapter = FeedNameAdapter.getInstance();
  private  FeedAdapter feedAdapter = FeedAdapter.getInstance();
  /**
   * Mode switch read across the class: null means create a new expense, any value means edit the
   * stored expense with that id.
   */
  String expenseId;

  public static CreateExpenseFragment newInstance() {
    return new CreateExpenseFragment();
  }

  /**
   * Fresh collections are created before populateSpinnerByType fills them, so entries from an
   * earlier load never linger. In the ordering expression, names starting with a digit get 0 and
   * sort first, then by their leading integer value, then case-insensitively; "10 pens",
   * "Bedding", "2 sows" become "2 sows", "10 pens", "Bedding". Non-numeric names all cast to 0, so
   * only the final case-insensitive name key orders them.
   */
  void loadCategories() {
    categoryIds = new LinkedHashMap<>();
    categoryNames = new ArrayList<>();
    Cursor cursor = expenseCategoryAdapter.fetchAllRecords(
        " CASE\n" +
                "    WHEN name GLOB '[0-9]*' THEN 0\n" +
                "    ELSE 1\n" +
                "END, CAST(name AS INTEGER), name COLLATE NOCASE ASC;");

    Utils2.populateSpinnerByType(categoryIds, categoryNames, categorySpinner, cursor,
        getString(R.string.select_category), requireContext(), FilterType.CATEGORIES.name(), false);
  }


  /**
   * Same refresh pattern as loadCategories, but the order is plain case-insensitive by name and
   * the placeholder label is the search prompt.
   */
  private void loadFeedNames() {
    feedNameIds = new LinkedHashMap<>();
    feedNames = new ArrayList<>();
    Cursor cursor = FeedNameAdapter.getInstance().fetchAllRecords("name COLLATE NOCASE ASC", true);
    Utils2.populateSpinnerByType(feedNameIds, feedNames, feedNameSpinner, cursor,
            getString(R.string.search_for_record), requireContext(), FilterType.FEED_NAMES.name(), false);
  }

  /**
   * Runs after onCreateView, so the bound views and the listeners registered there already exist
   * when the adapter is set.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Context applicationContext = WalletApplication.getAppContext();
    AppCompatActivity activity = (AppCompatActivity) requireActivity();
    // The title depends on expenseId, so it must be set before this callback to show the edit
    // title.
    activity.getSupportActionBar().setTitle(
        expenseId != null ? R.string.title_activity_edit_expense : R.string.title_activity_new_expense);
    List<String> expenseTypes = new ArrayList<>();

    // Index 0 is the placeholder entry that validateIncomeType rejects; the other labels are
    // matched by text in saveExpense, updateFieldVisibility and indexOfItem, so their order only
    // affects the positions indexOfItem returns.
    expenseTypes.add(0,getResources().getString(R.string.no_expense_type_selected));
    expenseTypes.add(getResources().getString(R.string.category_expense));
    expenseTypes.add(getResources().getString(R.string.feeds_expense));
    expenseTypes.add(getResources().getString(R.string.other_income));


    // Setting the adapter lets the spinner report its initial selection through the listener from
    // onCreateView, which hides all typed fields for the placeholder and, in edit mode, loads the
    // stored expense.
    incomeType.setAdapter(new ArrayAdapter<>(applicationContext,
        R.layout.spinner_dropdown_item, expenseTypes));

    // The lists are loaded here in both modes; in edit mode this is the only load, and the type
    // listener needs it to find the stored category's position.
    loadCategories();
    loadFeedNames();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode,
                               @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Supplies the menu_save item that onOptionsItemSelected turns into saveExpense.
    inflater.inflate(R.menu.default_save_actions, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View root =
            inflater.inflate(R.layout.fragment_create_expense, container, false);
    // Must come before any listener registration below, since the fields are null until bound.
    ButterKnife.bind(this, root);
    // Every type change revalidates the type, switches the visible inputs and, in edit mode,
    // reloads the stored expense.
    incomeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String expense_type = getSelectedIncomeType();

        validateIncomeType();
        updateFieldVisibility(expense_type);
                // In edit mode a missing expense hides the whole form and warns instead of showing
                // empty fields.
                if (expenseId != null) {
                  Cursor data =  expenseAdapter.getExpense(expenseId);
                  if (data == null) {
                    root.setVisibility(View.GONE);
                    Utils2.showWarningToast(getString(R.string.expense_doesnt_exist));
                  } else {
                    Expense expense= expenseAdapter.buildModelInstance(data);
                    date.setText(expense.getDate());
                    name.setText(expense.getName());
                    amount.setText(Utils2.doubleToString(expense.getAmount()));
                    receipt.setText(expense.getReceiptNo());
                    notes.setText(expense.getNotes());
                    // A stored type of "CATEGORY" selects the category entry; any other stored
                    // type selects the other-income entry.
                    if ("CATEGORY".equals(expense.getType())){
                      incomeType.setSelection(indexOfItem(incomeType,getString(R.string.category_expense)));
                    } else {
                      incomeType.setSelection(indexOfItem(incomeType,getString(R.string.other_income)));
                    }
                    if (expense.getExpenseCategory() != null) {
                      // Chain of lookups: category uid to its map value, then to that value's
                      // spinner position. This relies on categoryIds already being filled by
                      // loadCategories.
                      int selectedCategory = Utils2.findSpinnerPosition(categorySpinner,
                              categoryIds.get(expense.getExpenseCategory().getUid()));
                      categorySpinner.setSelection(selectedCategory);
                    }
                    // Locks the type while editing; updateExpense chooses between writing the name
                    // or the category id from this selection.
                    incomeType.setEnabled(false);
                    // The cursor is closed only in the branch that used it; the null branch has
                    // nothing to close.
                    Utils2.closeCursor(data);
                  }
                }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Gives live feedback as the user picks; validateCategory does nothing while the spinner
        // is hidden.
        String selectedCategoryId = Utils2.getSelectedKey(categoryIds, categorySpinner);
        validateCategory(selectedCategoryId);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    // The text field and its surrounding layout both open the same picker, and its result goes
    // through onDateChosen into calendar and the date field.
    DatePickerDialog.OnDateSetListener dateListener = this::onDateChosen;

    View.OnClickListener onDatePressed = v -> showDatePicker(dateListener, v);

    date.setOnClickListener(onDatePressed);

    View.OnClickListener onDateLayoutPressed = v -> showDatePickerFromLayout(dateListener, v);

    dateLayout.setOnClickListener(onDateLayoutPressed);

    feedNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
        String selectedFeedNameId = Utils2.getSelectedKey(feedNameIds, feedNameSpinner);
        // Marks the spinner while its placeholder is chosen; the result is not needed here because
        // saveExpense checks again.
        Utils2.validateSpinnerDefault(selectedFeedNameId, feedNameSpinner);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    // Both add buttons are permission-gated before their dialogs open.
    addFeedNameBtn.setOnClickListener(this::onAddFeedNameClicked);

    addCategoryBtn.setOnClickListener(this::onAddCategoryClicked);

    // These watchers give live required-field errors while typing; saveExpense still validates on
    // its own at save time.
    addRequiredWatcher(date, dateLayout);
    addRequiredWatcher(name, nameLayout);
    addRequiredWatcher(amount, amountLayout);
    addRequiredWatcher(quantity, quantityLayout);

    return root;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Leaves the screen without saving anything.
        closeScreen();
        return true;
      case R.id.menu_save:
        // A NumberFormatException comes from parsing amount or quantity in createExpense or
        // updateExpense. Because the amount is parsed before any insert, and the quantity before
        // the Feed insert, a value such as "12,5" shows this warning and nothing is written.
        try {
          saveExpense();
        } catch (NumberFormatException e) {
          Utils2.showWarningToast(getString(R.string.title_fill_required));
        }
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // In create mode the lists are reloaded on every return to the screen, so entries added
    // elsewhere appear. Edit mode skips this so the restored category selection is not reset.
    if (expenseId == null) {
      loadCategories();
      loadFeedNames();
    }
  }

  /**
   * Compares the selected label with the placeholder text. On a match it sets the error background
   * and, if the item view exists yet, an error and accent colour on it; any other entry clears the
   * error. The cast assumes the spinner's item view is a TextView.
   */
  private boolean validateIncomeType() {
    TextView selectedView = (TextView) incomeType.getSelectedView();

    if (getSelectedIncomeType().equals(getResources().getString(R.string.no_expense_type_selected))) {
      incomeType.setBackgroundResource(R.drawable.error_bg_spinner);
      if (selectedView != null) {
        selectedView.setError(getString(R.string.required_message), null);
        selectedView.setTextColor(getResources().getColor(R.color.theme_accent));
      }
      return false;
    } else {
      incomeType.setBackgroundResource(R.drawable.spinner_background);
      if (selectedView != null) {
        selectedView.setError(null);
      }
      return true;
    }
  }

  private void saveExpense() {


    // Retrieve the text inputted.
    String selectedDate = Utils2.getTrimmedText(date);
    String selectedName = Utils2.getTrimmedText(name);
    String selectedAmount = Utils2.getTrimmedText(amount);
    String selectedReceipt = Utils2.getTrimmedText(receipt);
    String selectedNotes = Utils2.getTrimmedText(notes);
    String selectedQuantity = Utils2.getTrimmedText(quantity);
    String selectedFeedNameId = getSelectedFeedNameId();


    Context ctx = getContext();

    String selectedExpenseType = getSelectedIncomeType();
    String selectedCategoryId = getSelectedCategoryId();

    // All validators run unconditionally, not short-circuited, so every invalid field shows its
    // error on the same save attempt.
    boolean isDateFilledAndValid = validateRequired(date, dateLayout);
    boolean isNameFilledAndValid = validateRequired(name, nameLayout);
    boolean isAmountFilledAndValid = validateRequired(amount, amountLayout);
    // validateRequired returns false for a hidden layout, so the visibility term turns hidden into
    // a pass. For a category expense the quantity is hidden, so false || true gives true; for a
    // visible blank quantity, false || false gives false.
    boolean isQuantityFilledAndValid = validateRequired(quantity, quantityLayout) || !Utils2.isLayoutVisible(quantityLayout);
    boolean isFeedNameFilledAndValid = Utils2.validateSpinnerDefault(selectedFeedNameId, feedNameSpinner) || !Utils2.isViewVisible(feedNameLayout);
    boolean isExpenseTypeFilledAndValid = validateIncomeType();
    // validateCategory returns false whenever the spinner is hidden, which is why its result is
    // checked only in the category branch, where it is shown.
    boolean isCategoryFilledAndValid = validateCategory(selectedCategoryId);

    // Date, type and amount are required for every type; the name is left out because its field is
    // hidden for category and feed expenses.
    boolean isAllFilledAndValid = isDateFilledAndValid && isExpenseTypeFilledAndValid && isAmountFilledAndValid;

    // The type label chooses which extra check must also pass: category needs a category, feeds
    // need a quantity and a feed name, and anything else needs a name.
    if (selectedExpenseType.equals(getString(R.string.category_expense))) {

      if (isAllFilledAndValid && isCategoryFilledAndValid) {
        createExpense(
            selectedCategoryId, selectedDate, selectedExpenseType,
            selectedName, selectedAmount, selectedReceipt, selectedNotes, ctx, selectedQuantity, selectedFeedNameId);
      } else {
        Utils2.showWarningToast(getString(R.string.title_fill_required));
      }
    } else if (selectedExpenseType.equals(getString(R.string.feeds_expense))) {

      if (isAllFilledAndValid && isQuantityFilledAndValid && isFeedNameFilledAndValid) {
        createExpense(
                selectedCategoryId, selectedDate, selectedExpenseType,
                selectedName, selectedAmount, selectedReceipt, selectedNotes, ctx, selectedQuantity, selectedFeedNameId);
      } else {
        Utils2.showWarningToast(getString(R.string.title_fill_required));
      }
    } else {

      if(isAllFilledAndValid && isNameFilledAndValid ) {
        createExpense(
            selectedCategoryId, selectedDate, selectedExpenseType,
            selectedName, selectedAmount, selectedReceipt, selectedNotes, ctx, selectedQuantity, selectedFeedNameId);
      } else {
        Utils2.showWarningToast(getString(R.string.title_fill_required));
      }
    }
  }

  private void createExpense(
      String selectedCategoryId,
      String selectedDate,
      String selectedExpenseType,
      String selectedName,
      String selectedAmount,
      String selectedReceipt,
      String selectedNotes,
       Context ctx, String selectedQuantity, String selectedFeedNameId) {

    // Edit mode hands off to updateExpense, which writes only the changed columns instead of
    // inserting.
    if (expenseId != null) {
      updateExpense(selectedCategoryId,
          selectedDate,
          selectedExpenseType,
          selectedName,
          selectedAmount,
          selectedReceipt,
          selectedNotes, ctx, selectedQuantity, selectedFeedNameId);
    } else {
      Expense e = new Expense();
      e.setDate(selectedDate);
      e.setReceiptNo(selectedReceipt);
      e.setNotes(selectedNotes);
      // Parsed before any database write, so a bad amount aborts with no partial records.
      e.setAmount(Double.parseDouble(selectedAmount));
      // New records are marked as not yet synced.
      e.setSyncStatus(SyncStatus.NOT_SYNCED.name());




      // Loads the selected category row and attaches its model. The "CATEGORY" type string is the
      // same value the edit-mode load in onCreateView compares against.
      if (getString(R.string.category_expense).equals(selectedExpenseType)) {
        Cursor c = expenseCategoryAdapter.getExpenseCategory(selectedCategoryId);
        ExpenseCategory category = expenseCategoryAdapter.buildModelInstance(c);
        e.setExpenseCategory(category);
        e.setType("CATEGORY");
        Utils2.closeCursor(c);
      } else if (getString(R.string.feeds_expense).equals(selectedExpenseType)){
        // The feed branch first inserts a Feed row that holds the date, price, quantity and notes,
        // then links it to the expense. For example, amount "1500" and quantity "2.5" give a feed
        // price of 1500.0 and quantity 2.5f, while the expense itself gets amount 0 and an empty
        // name.
        e.setType("FEEDS");
        //Look up the chosen feed name
        Cursor c = feedNameAdapter.getFeedName(selectedFeedNameId);
        FeedNameModel feedNameModel = feedNameAdapter.buildModelInstance(c);

        //Save new Feed
        Feed feed = new Feed();
        feed.setSyncStatus(SyncStatus.NOT_SYNCED.name());
        feed.setDate(selectedDate);
        feed.setPrice(Double.parseDouble(selectedAmount));
        feed.setQuantity(Float.parseFloat(selectedQuantity));
        feed.setDescription(selectedNotes);
        feed.setFeedName(feedNameModel);
        feedAdapter.addRecord(feed, DatabaseAdapter.UpdateMethod.insert);

        e.setFeed(feed);
        //Set Expense
        e.setAmount(0);
        e.setName("");
        Utils2.closeCursor(c);

      } else {
        // Only the other-income type keeps the typed name on the expense.
        e.setType("OTHER");
        e.setName(selectedName);
      }
      // Stamps the record with the active farm before the insert.
      e.setFarmId(ActiveFarm.getId());
      this.expenseAdapter.addRecord(e, DatabaseAdapter.UpdateMethod.insert);
      requireActivity().finish();
      Utils2.showSuccessToast(getString(R.string.title_created));
    }
  }

  /**
   * Linear scan comparing each item with equals. It returns the last matching index, or 0, the
   * placeholder, when nothing matches. Searching the category label in the type list returns 1.
   */
  private int indexOfItem(Spinner incomesType, String item) {

    int selectedIncomeType = 0;
    for (int i = 0; i < incomesType.getCount(); i++) {

      if (incomesType.getItemAtPosition(i).equals(item)) {
        selectedIncomeType = i;
      }
    }
    return selectedIncomeType;
  }

  /**
   * Gets the id of the category currently selected in the spinner control.
   *
   * @return the selected category id
   */
  private String getSelectedCategoryId() {
    return Utils2.getSelectedKey(categoryIds, categorySpinner);
  }

  private String getSelectedIncomeType() {
    return incomeType.getSelectedItem().toString();
  }

  private String getSelectedFeedNameId() {
    return Utils2.getSelectedKey(feedNameIds, feedNameSpinner);
  }

  /**
   * Each type shows exactly one set of inputs: name for other income, category spinner for
   * category, feed name and quantity for feeds, and nothing for the placeholder. saveExpense and
   * the validators read this visibility, so any new type must update it here.
   */
  private void updateFieldVisibility(String expense_type) {
    if (getString(R.string.other_income).equals(expense_type)) {
      showLayout(nameLayout);
      // The category spinner and its wrapping layout are toggled separately because
      // validateCategory checks the spinner's own visibility, so both must change together.
      hideSpinner(categorySpinner);
      Utils2.hideView(feedNameLayout);
      Utils2.hideLayout(quantityLayout);
      categoryLayout.setVisibility(View.GONE);
    } else if (getString(R.string.category_expense).equals(expense_type)){
      showSpinner(categorySpinner);
      categoryLayout.setVisibility(View.VISIBLE);
      hideLayout(nameLayout);
      Utils2.hideView(feedNameLayout);
      Utils2.hideLayout(quantityLayout);
    } else if (getString(R.string.feeds_expense).equals(expense_type)){
      categoryLayout.setVisibility(View.GONE);
      Utils2.showView(feedNameLayout);
      showLayout(quantityLayout);
      hideSpinner(categorySpinner);
      hideLayout(nameLayout);
    } else {
      categoryLayout.setVisibility(View.GONE);
      hideLayout(nameLayout);
      Utils2.hideView(feedNameLayout);
      Utils2.hideLayout(quantityLayout);
      hideSpinner(categorySpinner);
    }
  }

  private void hideSpinner(Spinner spinner) {
    spinner.setVisibility(View.GONE);
  }

  private void showSpinner(Spinner spinner) {
    spinner.setVisibility(View.VISIBLE);
  }

  private void hideLayout(TextInputLayout spinner) {
    spinner.setVisibility(View.GONE);
  }

  private void showLayout(TextInputLayout spinner) {
    spinner.setVisibility(View.VISIBLE);
  }

  /**
   * DatePicker months are zero-based, the same as Calendar.MONTH, so the month is stored
   * unconverted; only the year, month and day change.
   */
  private void onDateChosen(DatePicker datePicker, int year, int month, int dayOfMonth) {
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    setDateText(date);
  }

  private void closeScreen() {
    requireActivity().finish();
  }

  private void setDateText(TextInputEditText ed) {
    // Locale.US keeps the digits and separators in the yyyy-MM-dd form whatever the device locale
    // is.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    ed.setText(format.format(calendar.getTime()));
    ed.setError(null);
  }

  /**
   * A synced record can be edited only with the edit-records permission; otherwise a warning names
   * that permission and nothing is written.
   */
  private void updateExpense(String selectedCategoryId,
      String selectedDate,
      String selectedExpenseType,
      String selectedName,
      String selectedAmount,
      String selectedReceipt,
      String selectedNotes, Context ctx, String selectedQuantity, String selectedFeedNameId) {
    if (expenseAdapter.isSynced(expenseId) &&
        !WalletApplication.hasPermission(WalletApplication.editRecordsPermission)) {
      Utils2.showWarningToast(
          ctx.getString(R.string.not_allowed) + WalletApplication.editRecordsPermission +
              getString(R.string.ask_farm_owner));
    } else {
      // Only date, amount, receipt number and notes are always written; the keys must match the
      // expense table's column names.
      ContentValues updateValues = new ContentValues();
      updateValues.put("date", selectedDate);
      updateValues.put("amount",
          Double.parseDouble(selectedAmount));
      updateValues.put("receipt_no",
          selectedReceipt);
      updateValues.put("notes",
          selectedNotes);
      // Other-income edits write the name; every other type writes the category id instead.
      if (getString(R.string.other_income).equals(selectedExpenseType)){
        updateValues.put("name", selectedName);
      } else {
        updateValues.put("expense_category_id", selectedCategoryId);
      }
      expenseAdapter.updateRecord(
          expenseId, updateValues);

      requireActivity().finish();
      Utils2.showSuccessToast(getString(R.string.title_expense_updated));
    }
  }

  /**
   * Returns true only when the spinner is visible and a real key is selected. A blank key or the
   * literal "default" counts as no choice; the error styling is applied only when creating, but
   * false is still returned in edit mode. A hidden spinner always returns false.
   */
  private boolean validateCategory(String selectedCategoryId) {
    if (categorySpinner.getVisibility() == View.VISIBLE) {
      TextView selectedView = (TextView) categorySpinner.getSelectedView();

      if (Utils2.isBlank(selectedCategoryId) || selectedCategoryId.equals("default")) {
        if (expenseId == null) {
          categorySpinner.setBackgroundResource(R.drawable.error_bg_spinner);
          if (selectedView != null) {
            selectedView.setError(getString(R.string.required_message), null);
            selectedView.setTextColor(getResources().getColor(R.color.theme_accent));
          }
        }
      } else {
        categorySpinner.setBackgroundResource(R.drawable.spinner_background);
        if (selectedView != null) {
          selectedView.setError(null);
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Returns false for a hidden layout regardless of its text, so callers treating a field as
   * optional must combine this with a visibility check, as saveExpense does.
   */
  private boolean validateRequired(EditText element, TextInputLayout el) {
    if (el.getVisibility() == View.VISIBLE) {
      if (Utils2.isBlank(element.getText().toString())) {
        el.setError(getString(R.string.required_message));
        return false;
      } else {
        el.setError(null);
        return true;
      }
    }
    return false;
  }

  /**
   * Each change re-evaluates the trimmed text and sets or clears the layout's required error.
   */
  private void addRequiredWatcher(EditText ed, TextInputLayout layoutField) {
    ed.addTextChangedListener(new FieldTextWatcher(ed) {
      @Override
      public void onTextChanged(EditText view,
          String text) {
        layoutField.setError(Utils2.isBlank(Utils2.getTrimmedText(view)) ?
            getString(R.string.required_message) :
            null );
      }
   });
  }

  /**
   * Adding categories needs the farm-setup permission; without it the warning message names that
   * permission.
   */
  private void onAddCategoryClicked(View v) {
    if (WalletApplication.hasPermission(WalletApplication.viewFarmSetupPermission)){
      showAddCategoryDialog();
    } else {
    Utils2.showWarningToast(
        getString(R.string.not_allowed) + WalletApplication.viewFarmSetupPermission +
            getString(R.string.ask_farm_owner));
  }
}

  private void onAddFeedNameClicked(View v) {
    if (WalletApplication.hasPermission(WalletApplication.viewFarmSetupPermission)){
      showAddFeedNameDialog();
    } else {
      Utils2.showWarningToast(
              getString(R.string.not_allowed) + WalletApplication.viewFarmSetupPermission +
                      getString(R.string.ask_farm_owner));
    }
  }


  /**
   * The dialog is built in code with one text input; the margins passed to setMargins are in
   * pixels. Save runs saveNewCategory and cancel closes the dialog.
   */
  private void showAddCategoryDialog() {
    Context context = getContext();

    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);

    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    param.setMargins(30, 30, 30, 30);

    final EditText editTxt = new EditText(context);
    editTxt.setLayoutParams(param);
    editTxt.setHint("Enter name ...");
    editTxt.setInputType(InputType.TYPE_CLASS_TEXT);
    layout.addView(editTxt);

    builder.setView(layout);

    builder.setTitle(context.getString(R.string.title_show_category));
    builder.setCancelable(true);

    builder.setPositiveButton(R.string.save,
        (dialog, which) -> this.saveNewCategory(editTxt, context, dialog, which));
    builder.setNegativeButton(R.string.cancel_add,
        (dialog, which) -> dismissCategoryDialog(dialog, which));

    Dialog dialog = builder.create();
    // The buttons are styled in the show listener because the dialog's buttons are only available
    // once it is shown.
    dialog.setOnShowListener(d -> {
      this.styleCategoryDialogButtons(d);
    });
    dialog.show();
  }

  /**
   * Same construction as showAddCategoryDialog, titled for feed types and saving through
   * saveNewFeedName.
   */
  private void showAddFeedNameDialog() {
    Context context = getContext();

    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);

    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    param.setMargins(30, 30, 30, 30);

    final EditText editTxt = new EditText(context);
    editTxt.setLayoutParams(param);
    editTxt.setHint("Enter name ...");
    editTxt.setInputType(InputType.TYPE_CLASS_TEXT);
    layout.addView(editTxt);

    builder.setView(layout);

    builder.setTitle(context.getString(R.string.title_feed_type));
    builder.setCancelable(true);

    builder.setPositiveButton(R.string.save,
            (dialog, which) -> this.saveNewFeedName(editTxt, context, dialog, which));
    builder.setNegativeButton(R.string.cancel_add,
            (dialog, which) -> dismissFeedNameDialog(dialog, which));

    Dialog dialog = builder.create();
    dialog.setOnShowListener(d -> {
      this.styleFeedNameDialogButtons(d);
    });
    dialog.show();
  }

  /**
   * A blank name only shows a warning. Otherwise the category is inserted with the active farm id
   * and the spinner is detached and reloaded. The new entry is then selected by looking up the
   * model's uid in the refreshed map.
   */
  private void saveNewCategory(
      EditText editText,
      Context context,
      DialogInterface dialog,
      int id) {

    String categoryName = editText.getText().toString();
    if (Utils2.isBlank(categoryName)) {

      Utils2.showWarningToast(context.getString(R.string.title_category_name_required));
    } else {
      ExpenseCategory category = new ExpenseCategory(categoryName);

      category.setFarmId(ActiveFarm.getId());
      this.expenseCategoryAdapter.addRecord(category, DatabaseAdapter.UpdateMethod.insert);
      categorySpinner.setAdapter(null);
      loadCategories();
      int location = Utils2.findSpinnerPosition(categorySpinner,
          categoryIds.get(category.getUid()));
      categorySpinner.setSelection(location);

      dialog.dismiss();
    }
  }

  private static void dismissCategoryDialog(
      DialogInterface dialog,
       int id) {
    dialog.cancel();
  }

  /**
   * Applies danger and neutral colours with white text, turns off capitalisation, and gives only
   * the negative button 20-pixel side margins.
   */
  private void styleCategoryDialogButtons(
      DialogInterface dialogInterface) {
    Context applicationContext = getContext();

    AlertDialog alertDialog = (AlertDialog) dialogInterface;

    Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

    negativeButton.setBackgroundColor(
        applicationContext.getResources().getColor(R.color.danger_button_color));
    positiveButton.setBackgroundColor(
        applicationContext.getResources().getColor(R.color.neutral_button_color));
    negativeButton.setTextColor(applicationContext.getResources().getColor(R.color.bpWhite));
    positiveButton.setTextColor(applicationContext.getResources().getColor(R.color.bpWhite));

    negativeButton.setAllCaps(false); //disable capitalization
    positiveButton.setAllCaps(false); //disable capitalization

    ViewGroup.MarginLayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    );
    buttonLayoutParams.setMargins(20, 0, 20, 0); // Left and right margin
    negativeButton.setLayoutParams(buttonLayoutParams);
  }

  /**
   * Identical styling to styleCategoryDialogButtons, applied to the feed-name dialog.
   */
  private void styleFeedNameDialogButtons(
          DialogInterface dialogInterface) {
    Context applicationContext = getContext();

    AlertDialog alertDialog = (AlertDialog) dialogInterface;

    Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

    negativeButton.setBackgroundColor(
            applicationContext.getResources().getColor(R.color.danger_button_color));
    positiveButton.setBackgroundColor(
            applicationContext.getResources().getColor(R.color.neutral_button_color));
    negativeButton.setTextColor(applicationContext.getResources().getColor(R.color.bpWhite));
    positiveButton.setTextColor(applicationContext.getResources().getColor(R.color.bpWhite));

    negativeButton.setAllCaps(false); //disable capitalization
    positiveButton.setAllCaps(false); //disable capitalization

    ViewGroup.MarginLayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    );
    buttonLayoutParams.setMargins(20, 0, 20, 0); // Left and right margin
    negativeButton.setLayoutParams(buttonLayoutParams);
  }

  /**
   * Opens at the date held in calendar and caps the selectable date at the current moment, so
   * future dates cannot be picked.
   */
  private void showDatePicker(final DatePickerDialog.OnDateSetListener listener,
      View controlView) {
    DatePickerDialog dialogFragment = new DatePickerDialog(
        requireContext(),
        AlertDialog.THEME_HOLO_LIGHT,
        listener,
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    );
    DatePicker datePicker = dialogFragment.getDatePicker();
    datePicker.setMaxDate(new Date().getTime());
    dialogFragment.show();
  }

  /**
   * Same picker as showDatePicker, reached from a tap on the date layout instead of the field.
   */
  private void showDatePickerFromLayout(final DatePickerDialog.OnDateSetListener listener,
                              View controlView) {
    DatePickerDialog dialogFragment = new DatePickerDialog(
            requireContext(),
            AlertDialog.THEME_HOLO_LIGHT,
            listener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
    );
    DatePicker datePicker = dialogFragment.getDatePicker();
    datePicker.setMaxDate(new Date().getTime());
    dialogFragment.show();
  }

  /**
   * Mirrors saveNewCategory: a blank name warns; otherwise the feed name is inserted for the
   * active farm, the spinner list is reloaded, and the new entry is selected by its uid before the
   * dialog is dismissed.
   */
  private void saveNewFeedName(
          EditText editText,
          Context context,
          DialogInterface dialog,
          int id) {

    String feedName = editText.getText().toString();
    if (Utils2.isBlank(feedName)) {
      Utils2.showWarningToast(context.getString(R.string.title_feed_name_required));
    } else {
      FeedNameModel name = new FeedNameModel();
      name.setName(feedName);

      name.setFarmId(ActiveFarm.getId());
      this.feedNameAdapter.addRecord(name, DatabaseAdapter.UpdateMethod.insert);
      feedNameSpinner.setAdapter(null);
      loadFeedNames();
      int location = Utils2.findSpinnerPosition(feedNameSpinner,
              feedNameIds.get(name.getUid()));
      feedNameSpinner.setSelection(location);

      dialog.dismiss();
    }
  }

  private static void dismissFeedNameDialog(
          DialogInterface dialog,
          int id) {
    dialog.cancel();
  }

}
