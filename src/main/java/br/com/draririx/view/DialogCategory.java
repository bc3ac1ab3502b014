/*
 * Shows a title-less screen with two linked spinners: one lists the categories held in
 * Configuration.appOnPlaces, and the other lists the subcategories of the chosen category.
 * Selecting a category rebuilds the subcategory list. On the first selection only, it also
 * restores a subcategory id passed in the launching intent. A category id passed the same way
 * preselects the first spinner. The done button writes the chosen ids back into that intent under
 * CATEGORY and SUBCATEGORY and returns it with RESULT_OK.
 */
package br.com.draririx.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import br.com.draririx.R;
import br.com.draririx.bo.filter.Category;
import br.com.draririx.bo.filter.SubCategory;
import br.com.draririx.helper.Configuration;

import java.util.List;

public class DialogCategory extends Activity {

	public static int REQUEST_CODE = 100;
	public static String CATEGORY = "category";
	public static String SUBCATEGORY = "subcategory";

	Spinner spCategory, spSubCategory;
	Button btPronto;

	List<Category> category;
	int idCategory, idSubCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is added, so this call precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_filter_category);

		spCategory = (Spinner) this.findViewById(R.id.spCategory);
		spSubCategory = (Spinner) this.findViewById(R.id.spSubCategory);
		btPronto = (Button) this.findViewById(R.id.btPronto);

		category = Configuration.appOnPlaces.getCategories().getCategories();

		spCategory.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, category));

		spCategory
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							AdapterView<?> parent, View view, final int positionA,
							long id) {
						// Stored in the field the done button reads. The subcategory listener
						// below captures positionA, so it always reads from this category's list.
						idCategory = category.get(positionA).getId();

						// The adapter must be set before restoring the selection
						spSubCategory
								.setAdapter(new ArrayAdapter(
										DialogCategory.this,
										android.R.layout.simple_spinner_item,
										category.get(positionA)
												.getSubCategories()));
						
						if( getIntent().hasExtra(SUBCATEGORY)){
							int idSubCategory = getIntent().getIntExtra(SUBCATEGORY, 0);
							
							for (int i = 0; i < category.get( positionA).getSubCategories().size(); i++) {
								SubCategory subCtg = (SubCategory) category.get(
										positionA).getSubCategories().get(i);
	
								if (subCtg.getId() == idSubCategory) {
									spSubCategory.setSelection(i);
									break;
								}
							}
							
							// Removing the extra means the saved subcategory is looked for only
							// once, so later category changes do not search for the old id again.
							getIntent().removeExtra(SUBCATEGORY);
						}

						spSubCategory
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int positionB, long id) {
										idSubCategory = ((SubCategory) category.get( positionA).getSubCategories().get(
												positionB)).getId();
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		if( getIntent().hasExtra(CATEGORY)){
			// Matched by id, not by position. If no category has this id, the spinner keeps its
			// default position.
			int idCategory = getIntent().getIntExtra(CATEGORY, 0);
			
			for (int i = 0; i < category.size(); i++) {
				Category ctg = category.get(i);
				
				if( ctg.getId() == idCategory){
					spCategory.setSelection(i);
					break;
				}
			}
			
			getIntent().removeExtra(CATEGORY);
		}

		btPronto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launching intent is reused as the result, so any extras it still carries go
				// back too. FilterTimeline.setCategoryButton needs both keys written here.
				Intent intent = getIntent();
				intent.putExtra(CATEGORY, idCategory);
				intent.putExtra(SUBCATEGORY, idSubCategory);
				setResult(RESULT_OK, intent);
				DialogCategory.this.finish();
			}
		});
	}
}
