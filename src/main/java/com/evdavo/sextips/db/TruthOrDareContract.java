/*
 * Names the tips table, its text and category columns, and the category strings stored in that
 * column; DbHelper implements the interface so it can use these names unqualified when building
 * queries.
 */
package com.evdavo.sextips.db;

public interface TruthOrDareContract {


	//columns
	public static final String C_TEXT = "Fact";
	public static final String C_CATEGORY = "Category";
	
	/********** Table facts2database ***********/
	public static final String TABLE_TIPS = "facts2database";

	//categories
	public static final String CATEGORY_SEX_FOR_HIM = "TurnHim";
	public static final String CATEGORY_LAST_LONGER = "Last";
	public static final String CATEGORY_SEX_FOR_HER = "TurnHer";
	public static final String CATEGORY_X = "DirtyDareForParties";
    public static final String CATEGORY_KINKY_FUN = "Shower";
    public static final String CATEGORY_THREESOMES = "Threes";
    
}
