package com.velsanix.cat.wizard.panes;

import com.velsanix.platform.subroutine.ConfigLib;

/** Properties for both the wizard card and the data panel
 */
public class TitleProperties {

	/**
	 * Wizard identifiers passed to setWizard and isWizard. UNDEFINED is the unset value, and
	 * isWizard never matches it.
	 */
	public static final int UNDEFINED = -1;
	public static final int DISPLAYITEM = 1;
	public static final int TITLEADD = 2;
	public static final int TITLEMODIFY = 3;
	public static final int TITLEDUPLICATE = 4;
	public static final int TITLEREMOVE = 5;
	public static final int VOLUMECALLNUMBERMAINTENANCE = 6;
	public static final int COPYADD = 7;
	public static final int COPYEDIT = 8;
	public static final int TITLEREVIEW = 9;

	/**
	 * Stays UNDEFINED until setWizard is called, so isWizard returns false for every identifier
	 * until then.
	 */
	private int wizard = UNDEFINED;

	// Item View related properties
	public boolean addCallNumber;		// If true, user will have the option of adding a
										// call number without adding an item.
	public boolean libPromptWithNewCallNum;	// if true, choose library when CreateNew > new Call#
	public boolean autoGenCallNum;		// if true, auto generate call number. Otherwise
										// user must enter call number manually

	public boolean addItemWithNewCallNum;	// If true, user will have the option of adding a copy when
										// adding a new call number.
	public boolean addItem;				// If true, user will have the option of adding an item.
	public boolean autoGenItemIdWithNewItem;	// If true, user will have the option of auto generating
										// an item id when adding items to the last call number.

	public boolean allowModifyItems;	// If true, when select copies header button,
										// the data component changes to edit mode
										// with modify copy footer.
	public boolean allowModifyCallNumbers; // If true, call numbers may be modified.
	public boolean allowModifyNewCallNumbers; // If true, new call numbers may be modified.
	public boolean allowDeleteItems;	// If true, delete copies is enabled in the copies section footer.
	public boolean allowDeleteCallNumbers; // If true, delete call number is enabled in the call number section.
	public boolean acknowledgeISXNWarnings;  //If true, compare ISBN fields in DefineWorksheet
	public boolean CEallowModifyOrigLibrary;  // If true, the originating library may be modified.
	public boolean allowRemoveItemsWithChargeHistory;

	public boolean displayLastEditedBy;

	private boolean newTitleFlag;
	private boolean shortcutsDisabled;
	private boolean availableSoon;

	private boolean marcView;			// If true, view marc data view

    private boolean showFixedFields;	// If true, show the fixed fields.
    private boolean labels;				// If true, labels should be displayed.
    private boolean showShelvingKey;	// If true, the shelving key should be displayed.
    private boolean displayStaffNote;   // If true, the staff note should be displayed
    private boolean displayPublicNote;
    private boolean addEmptyEntries;
    /**
     * Null until set. No default is supplied.
     */
    private String entriesTemplate;

    private boolean includePairedFields;
    /**
     * Null until set.
     */
    private String entriesToPair; 	    // "245", "700", etc...

    /**
     * Null until set. No default is supplied.
     */
    private String callNumLibrary;          // if addCallNumber is false, then this
                                            // library is automatically added to the DefineWorksheet table
    private String callNumClassScheme;      // if addCallNumber is false, then this
                                            // class scheme is automatically added the DefineWorksheet table
    private boolean shadowCallNum;
    private String callNumAlgorithm;        // "1U", "2U", "1L", "2L", "1T", "2T", "3C", or "4C".

	private boolean showTitleHolds;

	/**
	 * itemType and itemHomeLocation have no default, and their setters accept null.
	 */
	private String itemType;				// If set, auto populate new item pane with value.
	private String itemHomeLocation;		// If set, auto populate new item pane with value.
	private boolean itemPermanent;			// If set, auto populate new item pane with value.
	private boolean itemCirculate;			// If set, auto populate new item pane with value.
	private boolean shadowItem;				// If set, auto populate new item pane with value.
	private String itemPrice;				// If set, auto populate new item pane with value.
	private String itemMediaDesk;			// If set, auto populate new item pane with value.
	private String itemCategory1;			// If set, auto populate new item pane with value.
	private String itemCategory2;			// If set, auto populate new item pane with value.

	private boolean treeExpanded;			// used to control the expansion of the tree related
											// to the Copy Details/Associated call numbers

	private String origLocation;

    /** Constructs this object. */
	public TitleProperties() {
		// Passing false keeps the title wizard defaults, so every add, modify and delete
		// permission starts enabled.
		this(false);
	}
    
	/** Constructs this object. */
	public TitleProperties(boolean noDef) {
		// Default call number algorithm. It can be one of the codes listed on the field.
		callNumAlgorithm = "4C";
		// Default price. setItemPrice cannot clear it back to empty.
		itemPrice = ".00";
		// These start empty and their setters ignore null, so their getters never return null. An
		// empty string can still be set.
		itemMediaDesk = "";
		itemCategory1 = "";
		itemCategory2 = "";
		
		// The tree starts expanded. setTreeExpanded can only change this when _CFG_MULTI is
		// configured to one.
		treeExpanded = true;
		showFixedFields = true;
		// Shortcuts start disabled and noDef does not change this.
		shortcutsDisabled = true;
		
		// This sets the defaults used by the title wizard.
		addCallNumber = true;
		libPromptWithNewCallNum = true;
		autoGenCallNum = true;
		addItemWithNewCallNum = true;
		addItem = true;
		autoGenItemIdWithNewItem = true;
		allowModifyItems = true;
		allowModifyCallNumbers = true;
		allowModifyNewCallNumbers = true;
		allowDeleteItems = true;
		allowDeleteCallNumbers = true;
		acknowledgeISXNWarnings = false;
		CEallowModifyOrigLibrary = false;
		allowRemoveItemsWithChargeHistory = false;

		displayLastEditedBy = true;
		
		// noDef clears only the add, auto-generate, modify and delete permissions. treeExpanded,
		// showFixedFields, shortcutsDisabled and displayLastEditedBy keep their defaults. The
		// ISXN, originating library and charge history flags are false in both cases.
		if (noDef) {
			addCallNumber = false;
			libPromptWithNewCallNum = false; 
			autoGenCallNum = false;
			addItemWithNewCallNum = false;
			addItem = false;
			autoGenItemIdWithNewItem = false;
			allowModifyItems = false;
			allowModifyCallNumbers = false;
			allowModifyNewCallNumbers = false;
			allowDeleteItems = false;
			allowDeleteCallNumbers = false;
		}
		
	}
	
	
	/**
	 * The public fields below can also be written directly, bypassing these setters. Neither path
	 * validates the value.
	 */
	public void setAddCallNumber(boolean aCallNumber) {
		addCallNumber = aCallNumber;
	}
	public boolean getAddCallNumber() {
		return addCallNumber;
	}

	public void setLibPromptWithNewCallNum(boolean aB) {
		libPromptWithNewCallNum = aB;
	}
	public boolean getLibPromptWithNewCallNum() {
		return libPromptWithNewCallNum;
	}
	
	public void setAutoGenCallNum(boolean aAutoGenCallNum) {
		autoGenCallNum = aAutoGenCallNum;
	}
	public boolean getAutoGenCallNum() {
		return autoGenCallNum;
	}

	public void setAddItemWithNewCallNum(boolean aItem) {
		addItemWithNewCallNum = aItem;
	}
	public boolean getAddItemWithNewCallNum() {
		return addItemWithNewCallNum;
	}

	public void setAddItem(boolean aItem) {
		addItem = aItem;
	}
	public boolean getAddItem() {
		return addItem;
	}

	public void setAutoGenItemIdWithNewItem(boolean aAutoGenItemId) {
		autoGenItemIdWithNewItem = aAutoGenItemId;
	}
	public boolean getAutoGenItemIdWithNewItem() {
		return autoGenItemIdWithNewItem;
	}
	
	public void  setAllowModifyItems(boolean aModifyItems) {
		allowModifyItems = aModifyItems;
	}
	public boolean getAllowModifyItems() {
		return allowModifyItems;
	}

	public void  setAllowModifyCallNumbers(boolean aModifyCallNumbers) {
		allowModifyCallNumbers = aModifyCallNumbers;
	}
	public boolean getAllowModifyCallNumbers() {
		return allowModifyCallNumbers;
	}

	public void  setAllowModifyNewCallNumbers(boolean aModifyNewCallNumbers) {
		allowModifyNewCallNumbers = aModifyNewCallNumbers;
	}
	public boolean getAllowModifyNewCallNumbers() {
		return allowModifyNewCallNumbers;
	}
	
	public void setAllowDeleteItems(boolean aDeleteItems){
		allowDeleteItems = aDeleteItems;
	}
	public boolean getAllowDeleteItems(){
		return allowDeleteItems;
	}
		
	public void setAllowDeleteCallNumbers(boolean aVal){
		allowDeleteCallNumbers = aVal;
	}
	public boolean getAllowDeleteCallNumbers(){
		return allowDeleteCallNumbers;
	}
		
	public void setAcknowledgeISXNWarnings(boolean aAckISXNWarnings){
		acknowledgeISXNWarnings = aAckISXNWarnings;
	}
	public boolean getAcknowledgeISXNWarnings(){
		return acknowledgeISXNWarnings;
	}
		
	/**
	 * The accessor spelling "CEAllow" differs from the field name CEallowModifyOrigLibrary.
	 */
	public void setCEAllowModifyOrigLibrary(boolean aAllowModifyOrigLibrary){
		CEallowModifyOrigLibrary = aAllowModifyOrigLibrary;
	}
	public boolean getCEAllowModifyOrigLibrary(){
		return CEallowModifyOrigLibrary;
	}


    /**
     * Auto ID generation needs both flags. If addItem is false the result is false, whatever
     * autoGenItemIdWithNewItem holds.
     */
    public boolean getAutoIDGenerateWhenCreateItem() {
        if (addItem && autoGenItemIdWithNewItem) {
            return true;
        }
        else
            return false;
    }

    /**
     * True only when addCallNumber is set and either call numbers are auto generated or no item is
     * added with a new call number. For example, addCallNumber=true, autoGenCallNum=false and
     * addItemWithNewCallNum=false gives true. With addCallNumber=false the result is always false.
     */
    public boolean getGenerateTempXXCallNumbers() {
        if (addCallNumber) {
            if (autoGenCallNum || !addItemWithNewCallNum) {
                return true;
            }
        }
        return false;
    }


    // True when the MARC button in the WorkSheet is on display.
	public void setMarcView(boolean aBool) {
		marcView = aBool;
	}
	public boolean getMarcView() {
		return marcView;
	}

	// True when the FIXED FIELDS button in the WorkSheet is on display.
	public void setShowFixedFields(boolean aBool) {
		showFixedFields = aBool;
	}
	public boolean getShowFixedFields() {
		return showFixedFields;
	}

    /** True if the labels should be displayed*/
    public void setLabels(boolean aLabels) {
        labels = aLabels;
    }
    /** Returns true if the labels should be displayed. */
    public boolean getLabels() {
        return labels;
    }
    public void setShowShelvingKey(boolean aShowShelvingKey) {
		showShelvingKey = aShowShelvingKey;
	}
	public boolean getShowShelvingKey() {
		return showShelvingKey;
	}

	public void setAddEmptyEntries(boolean aAddEmptyEntries) {
		addEmptyEntries = aAddEmptyEntries;
	}
	public boolean getAddEmptyEntries() {
		return addEmptyEntries;
	}
	public void setEntriesTemplate(String aTemplate) {
		entriesTemplate = aTemplate;
	}
	public String getEntriesTemplate() {
		return entriesTemplate;
	}

	public void setIncludePairedFields(boolean aB) {
		includePairedFields = aB;
	}
	public boolean getIncludePairedFields() {
		return includePairedFields;
	}
	public void setEntriesToPair(String aEntriesToPair) {
		entriesToPair = aEntriesToPair;
	}
	public String getEntriesToPair() {
		return entriesToPair;
	}

    /** Sets the library values in the DefineWorksheet table */
	public void setCallNumLibrary(String aLibrary) {
		// Stored as given, null included.
		callNumLibrary = aLibrary;
	}
    /** Returns the library. */
	public String getCallNumLibrary() {
		return callNumLibrary;
	}
    /** Sets the classification scheme in in the DefineWorksheet table */
	public void setCallNumClassScheme(String aClassScheme) {
		callNumClassScheme = aClassScheme;
	}
    /** Returns the classification scheme. */
	public String getCallNumClassScheme() {
		return callNumClassScheme;
	}

    /** Sets the  shadowCallNum */
	public void setShadowCallNum(boolean aShadowCallNum) {
		shadowCallNum = aShadowCallNum;
	}
    /** Returns the  shadowCallNum */
	public boolean getShadowCallNum() {
		return shadowCallNum;
	}

    /** Sets the call number algorithm.*/
	public void setCallNumAlgorithm(String aCallNumAlgorithm) {
		// Stored as given, with no check against the listed codes. Null replaces the "4C" default.
		callNumAlgorithm = aCallNumAlgorithm;
	}
    /** Returns the call number algorithm. */
	public String getCallNumAlgorithm() {
		return callNumAlgorithm;
	}

	// Item View related properties for auto populating add item pane with values.
	public void setItemType(String aItemType) {
		itemType = aItemType;
	}
	public String getItemType() {
		return itemType;
	}

	public void setItemHomeLocation(String aHomeLocation) {
		itemHomeLocation = aHomeLocation;
	}
	public String getItemHomeLocation() {
		return itemHomeLocation;
	}

	public void setItemPermanent(boolean aPermanent) {
		itemPermanent = aPermanent;
	}
	public boolean getItemPermanent() {
		return itemPermanent;
	}

	public void setItemCirculate(boolean aCirculate) {
		itemCirculate = aCirculate;
	}
	public boolean getItemCirculate() {
		return itemCirculate;
	}

	public void setShadowItem(boolean aShadow) {
		shadowItem = aShadow;
	}
	public boolean getShadowItem() {
		return shadowItem;
	}

	public void setItemPrice(String aPrice) {
		// Null and empty strings are ignored and the previous price is kept. Since the constructor
		// sets ".00", this getter never returns null or empty.
		if (aPrice != null && aPrice.length() > 0) {
			itemPrice = aPrice;
		}
	}
	public String getItemPrice() {
		return itemPrice;
	}

	public void setItemMediaDesk(String aMediaDesk) {
		// Null is ignored and the previous value is kept. An empty string is accepted.
		if (aMediaDesk != null) {
			itemMediaDesk = aMediaDesk;
		}
	}
	public String getItemMediaDesk() {
		return itemMediaDesk;
	}

	public void setItemCategory1(String aCategory) {
		if (aCategory != null) {
			itemCategory1 = aCategory;
		}
	}
	public String getItemCategory1() {
		return itemCategory1;
	}

	public void setItemCategory2(String aCategory) {
		if (aCategory != null) {
			itemCategory2 = aCategory;
		}
	}
	public String getItemCategory2() {
		return itemCategory2;
	}

	/**
	 * Accessor names differ from the field. This getter and setter read and write
	 * allowRemoveItemsWithChargeHistory.
	 */
	public boolean getRemItemWithChargeHistory() {
		return allowRemoveItemsWithChargeHistory;
	}
	public void setRemItemWithChargeHistory(boolean aVal) {
		allowRemoveItemsWithChargeHistory = aVal;
	}


	public void setShowTitleHolds(boolean showTitleHolds) {
		this.showTitleHolds = showTitleHolds;
	}
	public boolean isShowTitleHolds() {
		return showTitleHolds;
	}


	/**
	 * Writes the public displayLastEditedBy field, which defaults to true.
	 */
	public void setShowLastEditedBy(boolean aVal) {
		displayLastEditedBy = aVal;
	}
	public boolean getShowLastEditedBy() {
		return displayLastEditedBy;
	}


	/** Returns the value to use for the defaultViewers parameter in the DisplayItem command
	 * @return the displayViewers
	 */
	public int getViewerDefaults() {
		// Bit flags: staff note is 0x01 and public note is 0x02. Both on gives 3, neither gives 0.
		int result = 0;
		if (displayStaffNote) {
			result = result | 0x01;
		}
		if (displayPublicNote) {
			result = result | 0x02;
		}
		return result;
	}

	/**
	 * There is no getter for this flag. It is read only through getViewerDefaults.
	 */
	public void setDisplayStaffNote(boolean displayStaffNote) {
		this.displayStaffNote = displayStaffNote;
	}

	public void setDisplayPublicNote(boolean displayPublicNote) {
		this.displayPublicNote = displayPublicNote;
	}

	public boolean isNewTitleFlag() {
		return newTitleFlag;
	}
	public void setNewTitleFlag(boolean newTitleFlag) {
		this.newTitleFlag = newTitleFlag;
	}

	
	/**
	 * False while wizard is UNDEFINED, even for isWizard(UNDEFINED). Otherwise this is a plain
	 * equality test against the stored identifier.
	 */
	public boolean isWizard(int aWiz) {
		if (wizard != UNDEFINED) {
			return wizard == aWiz;
		}
		return false;
	}
	public void setWizard(int aWiz) {
		wizard = aWiz;
	}
	
	
	/**
	 * Stored as given. origLocation has no default and stays null until set.
	 */
	public void setOriginatingLocation(String origLoc) {
		origLocation = origLoc;
	}
	public String getOriginatingLocation() {
		return origLocation;
	}


	public void setTreeExpanded(boolean treeExpanded) {
		// The new value is kept only when ConfigLib reports _CFG_MULTI configured to one.
		// Otherwise the call is ignored and treeExpanded keeps its current value, true from the
		// constructor.
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
			this.treeExpanded = treeExpanded;
		}
	}

	/** Returns true if the tree is to be displayed in its expanded form. */
	public boolean getTreeExpanded() {
		return treeExpanded;
	}
	
	
	public void setShortcutsDisabled(boolean disableShortcuts) {
		shortcutsDisabled = disableShortcuts;
	}
	public boolean getShortcutsDisabled() {
		return shortcutsDisabled;
	}


	public void setAvailableSoon(boolean availableSoon) {
		this.availableSoon = availableSoon;
	}
	public boolean getAvailableSoon() {
		return availableSoon;
	}




}
