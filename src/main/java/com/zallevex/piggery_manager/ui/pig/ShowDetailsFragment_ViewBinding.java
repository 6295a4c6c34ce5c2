/*
 * Connects a ShowDetailsFragment to the views of its inflated layout and later releases them. The
 * constructor looks up each view by resource id inside the given root view. It stores each view
 * straight into the fragment's package-visible fields, so the fragment can read them later without
 * further lookups. unbind reverses this by nulling the same fields and dropping the kept reference
 * to the fragment. It must come after the constructor and may run only once per instance.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

public class ShowDetailsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is set in the constructor and cleared by unbind,
   * which treats null as the sign that bindings are already released.
   */
  private ShowDetailsFragment target;

  /**
   * Each lookup goes through ButterKnife's findRequiredViewAsType, which searches source for the
   * id and casts the result to the given class. A missing view, or one of another class, makes it
   * throw, and the quoted field text names the failing field in the message. So the layout must
   * contain every id below, and each fragment field must accept the stated widget type. The first
   * failing lookup stops the constructor and leaves later fields unset.
   */
  public ShowDetailsFragment_ViewBinding(ShowDetailsFragment target, View source) {
    this.target = target;

    target.tvTagNo = Utils.findRequiredViewAsType(source, R.id.tvTagNo, "field 'tvTagNo'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvLitterNo = Utils.findRequiredViewAsType(source, R.id.tvLitterNo, "field 'tvLitterNo'", TextView.class);
    target.tvWeight = Utils.findRequiredViewAsType(source, R.id.tvWeight, "field 'tvWeight'", TextView.class);
    target.tvDob = Utils.findRequiredViewAsType(source, R.id.tvDob, "field 'tvDob'", TextView.class);
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tvAge, "field 'tvAge'", TextView.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tvGender, "field 'tvGender'", TextView.class);
    target.tvStage = Utils.findRequiredViewAsType(source, R.id.tvStage, "field 'tvStage'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tRowStatus = Utils.findRequiredViewAsType(source, R.id.tRowStatus, "field 'tRowStatus'", TableRow.class);
    target.tvRemaining = Utils.findRequiredViewAsType(source, R.id.tvRemaining, "field 'tvRemaining'", TextView.class);
    target.tRowRemaining = Utils.findRequiredViewAsType(source, R.id.tRowRemaining, "field 'tRowRemaining'", TableRow.class);
    target.tvBreed = Utils.findRequiredViewAsType(source, R.id.tvBreed, "field 'tvBreed'", TextView.class);
    target.tvFarmEntryDate = Utils.findRequiredViewAsType(source, R.id.tvFarmEntryDate, "field 'tvFarmEntryDate'", TextView.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tvSource, "field 'tvSource'", TextView.class);
    target.tvSire = Utils.findRequiredViewAsType(source, R.id.tvSire, "field 'tvSire'", TextView.class);
    target.tvFather = Utils.findRequiredViewAsType(source, R.id.tvFather, "field 'tvFather'", TextView.class);
    target.tvNotes = Utils.findRequiredViewAsType(source, R.id.tvNotes, "field 'tvNotes'", TextView.class);
    target.sourceRow = Utils.findRequiredViewAsType(source, R.id.sourceRow, "field 'sourceRow'", TableRow.class);
    target.fatherRow = Utils.findRequiredViewAsType(source, R.id.fatherRow, "field 'fatherRow'", TableRow.class);
    target.goToAnimal = Utils.findRequiredViewAsType(source, R.id.goToAnimal, "field 'goToAnimal'", ImageButton.class);
    target.goToFather = Utils.findRequiredViewAsType(source, R.id.goToFather, "field 'goToFather'", ImageButton.class);
    target.typeRow = Utils.findRequiredViewAsType(source, R.id.typeRow, "field 'typeRow'", TableRow.class);
    target.childrenRow = Utils.findRequiredViewAsType(source, R.id.childrenRow, "field 'childrenRow'", TableRow.class);
    // Field names do not always match the id text: buttonPicture uses button_picture,
    // mRecyclerView uses children_recycler_view, and editGoat below uses edit_cattle. Renaming
    // either side means keeping this pairing by hand.
    target.buttonPicture = Utils.findRequiredViewAsType(source, R.id.button_picture, "field 'buttonPicture'", AppCompatButton.class);
    target.buttonAddPicture = Utils.findRequiredViewAsType(source, R.id.button_add_picture, "field 'buttonAddPicture'", AppCompatButton.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.picture = Utils.findRequiredViewAsType(source, R.id.picture, "field 'picture'", ImageView.class);
    // The view at this id must be an EmptyRecyclerView or a subclass of it, not just any
    // RecyclerView, or the cast fails.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.children_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
    target.childrenCard = Utils.findRequiredViewAsType(source, R.id.childrenCard, "field 'childrenCard'", CardView.class);
    target.archiveCard = Utils.findRequiredViewAsType(source, R.id.archive_card, "field 'archiveCard'", CardView.class);
    target.archiveDate = Utils.findRequiredViewAsType(source, R.id.archiveDate, "field 'archiveDate'", TextView.class);
    target.archiveReason = Utils.findRequiredViewAsType(source, R.id.archiveReason, "field 'archiveReason'", TextView.class);
    target.archiveAmount = Utils.findRequiredViewAsType(source, R.id.archiveAmount, "field 'archiveAmount'", TextView.class);
    target.amountRow = Utils.findRequiredViewAsType(source, R.id.amountRow, "field 'amountRow'", TableRow.class);
    target.archiveNotes = Utils.findRequiredViewAsType(source, R.id.archiveNotes, "field 'archiveNotes'", TextView.class);
    target.archiveRow = Utils.findRequiredViewAsType(source, R.id.archive_row, "field 'archiveRow'", TableRow.class);
    target.tvGroup = Utils.findRequiredViewAsType(source, R.id.tvGroup, "field 'tvGroup'", TextView.class);
    target.editGoat = Utils.findRequiredViewAsType(source, R.id.edit_cattle, "field 'editGoat'", ImageView.class);
    target.editArchive = Utils.findRequiredViewAsType(source, R.id.edit_archive, "field 'editArchive'", ImageView.class);
    target.breedingCard = Utils.findRequiredViewAsType(source, R.id.breeding_card, "field 'breedingCard'", CardView.class);
    target.inseminationTv = Utils.findRequiredViewAsType(source, R.id.inseminationTv, "field 'inseminationTv'", TextView.class);
    target.abortionsTv = Utils.findRequiredViewAsType(source, R.id.abortionsTv, "field 'abortionsTv'", TextView.class);
    target.remarkTv = Utils.findRequiredViewAsType(source, R.id.remarkTv, "field 'remarkTv'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reading into a local first lets the check and the clearing below work on the same object
    // after the field is set to null.
    ShowDetailsFragment target = this.target;
    // A second call on the same instance fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is set back to null here. A field added to one list must
    // be added to the other, or it keeps its view after unbinding.
    target.tvTagNo = null;
    target.tvName = null;
    target.tvLitterNo = null;
    target.tvWeight = null;
    target.tvDob = null;
    target.tvAge = null;
    target.tvGender = null;
    target.tvStage = null;
    target.tvStatus = null;
    target.tRowStatus = null;
    target.tvRemaining = null;
    target.tRowRemaining = null;
    target.tvBreed = null;
    target.tvFarmEntryDate = null;
    target.tvSource = null;
    target.tvSire = null;
    target.tvFather = null;
    target.tvNotes = null;
    target.sourceRow = null;
    target.fatherRow = null;
    target.goToAnimal = null;
    target.goToFather = null;
    target.typeRow = null;
    target.childrenRow = null;
    target.buttonPicture = null;
    target.buttonAddPicture = null;
    target.loading = null;
    target.picture = null;
    target.mRecyclerView = null;
    target.mEmptyTextView = null;
    target.childrenCard = null;
    target.archiveCard = null;
    target.archiveDate = null;
    target.archiveReason = null;
    target.archiveAmount = null;
    target.amountRow = null;
    target.archiveNotes = null;
    target.archiveRow = null;
    target.tvGroup = null;
    target.editGoat = null;
    target.editArchive = null;
    target.breedingCard = null;
    target.inseminationTv = null;
    target.abortionsTv = null;
    target.remarkTv = null;
  }
}
