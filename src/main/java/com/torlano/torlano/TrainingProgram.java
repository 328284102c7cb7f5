/*
 * Holds one training program as read from XML through Simple XML annotations, along with the
 * member programs linked to it and an optional linked program. The slug and level drive most of
 * the logic: a slug containing "niveau-" marks a level program, "-f-" in the slug selects the
 * variant matched to women, and the level picks thumbnail, cursor and banner resource names. The
 * progression helpers and the lock checks read the member program list, preferring an in-progress
 * entry and falling back to a completed one. The two flow-path filters combine these checks with
 * the member's sex and current level to decide whether the program is shown.
 */
package com.torlano.torlano;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;

/**
 * Every field is optional in the XML mapping, so a missing element leaves its field null, apart
 * from the member program list, which starts empty.
 */
@Element(name = "training_program")
public class TrainingProgram implements Serializable {
	/**
	 * Linked program read by isAvailable and isUnavailable: this program counts as available only
	 * when there is no linked program or the linked one has a completed member program.
	 */
	@Element(required = false)
	private TrainingProgram training_program;
	/**
	 * Starts as an empty list, so the progression helpers see size 0 on a fresh instance; the full
	 * constructor leaves it untouched.
	 */
	@Element(required = false)
	private List<MemberProgram> associate_member_programs = new ArrayList<MemberProgram>();
	@Element(required = false)
	private Long id;
	@Element(required = false)
	private String label;
	@Element(required = false)
	private Integer training_goalcategory_id;
	@Element(required = false)
	private Integer training_program_id;
	@Element(required = false)
	private String description;
	/**
	 * Compared with the member's current level number and, for level programs, switched on to
	 * choose the medal, cursor and banner names, which cover levels -3 to 15.
	 */
	@Element(required = false)
	private Integer level;
	@Element(required = false)
	private Integer frequency;
	@Element(required = false)
	private Integer nb_weeks;
	@Element(required = false)
	private Integer nb_weeks_min;
	@Element(required = false)
	private String difficulty;
	@Element(required = false)
	private String visibility;
	@Element(required = false)
	private Integer is_flexible;
	@Element(required = false)
	private String days;
	@Element(required = false)
	private Integer model_id;
	@Element(required = false)
	private String file_thumbnail;
	/**
	 * Read by isLevel, by the "-f-" checks and by the thumbnail fallback, which strips every
	 * hyphen from it.
	 */
	@Element(required = false)
	private String slug;
	@Element(required = false)
	private Integer social_team_id;
	@Element(required = false)
	private Date creation_date;
	@Element(required = false)
	private Date modification_date;
	@Element(required = false)
	private Integer status;
	@Element(required = false)
	private Integer is_in_program_list;
	@Element(required = false)
	private String store_product_ref;
	@Element(required = false)
	private String training_goalcategory_label;
	@Element(required = false)
	private Integer is_purchased;
	@Element(required = false)
	private String store_price;
	@Element(required = false)
	private Integer has_warmup;
	@Element(required = false)
	private Integer has_abdos;
	@Element(required = false)
	private Integer uses_traction;
	@Element(required = false)
	private Integer uses_dips;
	@Element(required = false)
	private Integer uses_kettlebell;
	@Element(required = false)
	private Integer has_circuit;
	@Element(required = false)
	private Integer has_strength;
	@Element(required = false)
	private Integer has_hiit;
	@Element(required = false)
	private Integer has_tabata;
	@Element(required = false)
	private Integer has_challenge;
	@Element(required = false)
	private String description_mobile;

	public TrainingProgram() {
	}

	/**
	 * Sets only the id; every other field stays null and the member program list stays empty.
	 */
	public TrainingProgram(Long id) {
		this.id = id;
	}

	/**
	 * Copies every scalar field; the linked program and the member program list keep their
	 * defaults.
	 */
	public TrainingProgram(
			Long id,
			String label,
			Integer training_goalcategory_id,
			Integer training_program_id,
			String description,
			Integer level,
			Integer frequency,
			Integer nb_weeks,
			Integer nb_weeks_min,
			String difficulty,
			String visibility,
			Integer is_flexible,
			String days,
			Integer model_id,
			String file_thumbnail,
			String slug,
			Integer social_team_id,
			Date creation_date,
			Date modification_date,
			Integer status,
			Integer is_in_program_list,
			String store_product_ref,
			String training_goalcategory_label,
			Integer is_purchased,
			String store_price,
			Integer has_warmup,
			Integer has_abdos,
			Integer uses_traction,
			Integer uses_dips,
			Integer uses_kettlebell,
			Integer has_circuit,
			Integer has_strength,
			Integer has_hiit,
			Integer has_tabata,
			Integer has_challenge,
			String description_mobile
	){
		this.id = id;
		this.label = label;
		this.training_goalcategory_id = training_goalcategory_id;
		this.training_program_id = training_program_id;
		this.description = description;
		this.level = level;
		this.frequency = frequency;
		this.nb_weeks = nb_weeks;
		this.nb_weeks_min = nb_weeks_min;
		this.difficulty = difficulty;
		this.visibility = visibility;
		this.is_flexible = is_flexible;
		this.days = days;
		this.model_id = model_id;
		this.file_thumbnail = file_thumbnail;
		this.slug = slug;
		this.social_team_id = social_team_id;
		this.creation_date = creation_date;
		this.modification_date = modification_date;
		this.status = status;
		this.is_in_program_list = is_in_program_list;
		this.store_product_ref = store_product_ref;
		this.training_goalcategory_label = training_goalcategory_label;
		this.is_purchased = is_purchased;
		this.store_price = store_price;
		this.has_warmup = has_warmup;
		this.has_abdos = has_abdos;
		this.uses_traction = uses_traction;
		this.uses_dips = uses_dips;
		this.uses_kettlebell = uses_kettlebell;
		this.has_circuit = has_circuit;
		this.has_strength = has_strength;
		this.has_hiit = has_hiit;
		this.has_tabata = has_tabata;
		this.has_challenge = has_challenge;
		this.description_mobile = description_mobile;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getTraining_goalcategory_id() {
		return training_goalcategory_id;
	}

	public void setTraining_goalcategory_id(Integer training_goalcategory_id) {
		this.training_goalcategory_id = training_goalcategory_id;
	}

	public Integer getTraining_program_id() {
		return training_program_id;
	}

	public void setTraining_program_id(Integer training_program_id) {
		this.training_program_id = training_program_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}

	public Integer getNb_weeks() {
		return nb_weeks;
	}

	public void setNb_weeks(Integer nb_weeks) {
		this.nb_weeks = nb_weeks;
	}

	public Integer getNb_weeks_min() {
		return nb_weeks_min;
	}

	public void setNb_weeks_min(Integer nb_weeks_min) {
		this.nb_weeks_min = nb_weeks_min;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public Integer getIs_flexible() {
		return is_flexible;
	}

	public void setIs_flexible(Integer is_flexible) {
		this.is_flexible = is_flexible;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public Integer getModel_id() {
		return model_id;
	}

	public void setModel_id(Integer model_id) {
		this.model_id = model_id;
	}

	public String getFile_thumbnail() {
		return file_thumbnail;
	}

	public void setFile_thumbnail(String file_thumbnail) {
		this.file_thumbnail = file_thumbnail;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public Integer getSocial_team_id() {
		return social_team_id;
	}

	public void setSocial_team_id(Integer social_team_id) {
		this.social_team_id = social_team_id;
	}

	public Date getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(Date creation_date) {
		this.creation_date = creation_date;
	}

	public Date getModification_date() {
		return modification_date;
	}

	public void setModification_date(Date modification_date) {
		this.modification_date = modification_date;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getIs_in_program_list() {
		return is_in_program_list;
	}

	public void setIs_in_program_list(Integer is_in_program_list) {
		this.is_in_program_list = is_in_program_list;
	}

	public String getStore_product_ref() {
		return store_product_ref;
	}

	public void setStore_product_ref(String store_product_ref) {
		this.store_product_ref = store_product_ref;
	}

	public String getTraining_goalcategory_label() {
		return training_goalcategory_label;
	}

	public void setTraining_goalcategory_label(String training_goalcategory_label) {
		this.training_goalcategory_label = training_goalcategory_label;
	}

	public Integer getIs_purchased() {
		return is_purchased;
	}

	public void setIs_purchased(Integer is_purchased) {
		this.is_purchased = is_purchased;
	}

	public String getStore_price() {
		return store_price;
	}

	public void setStore_price(String store_price) {
		this.store_price = store_price;
	}

	public Integer getHas_warmup() {
		return has_warmup;
	}

	public void setHas_warmup(Integer has_warmup) {
		this.has_warmup = has_warmup;
	}

	public Integer getHas_abdos() {
		return has_abdos;
	}

	public void setHas_abdos(Integer has_abdos) {
		this.has_abdos = has_abdos;
	}

	public Integer getUses_traction() {
		return uses_traction;
	}

	public void setUses_traction(Integer uses_traction) {
		this.uses_traction = uses_traction;
	}

	public Integer getUses_dips() {
		return uses_dips;
	}

	public void setUses_dips(Integer uses_dips) {
		this.uses_dips = uses_dips;
	}

	public Integer getUses_kettlebell() {
		return uses_kettlebell;
	}

	public void setUses_kettlebell(Integer uses_kettlebell) {
		this.uses_kettlebell = uses_kettlebell;
	}

	public Integer getHas_circuit() {
		return has_circuit;
	}

	public void setHas_circuit(Integer has_circuit) {
		this.has_circuit = has_circuit;
	}

	public Integer getHas_strength() {
		return has_strength;
	}

	public void setHas_strength(Integer has_strength) {
		this.has_strength = has_strength;
	}

	public Integer getHas_hiit() {
		return has_hiit;
	}

	public void setHas_hiit(Integer has_hiit) {
		this.has_hiit = has_hiit;
	}

	public Integer getHas_tabata() {
		return has_tabata;
	}

	public void setHas_tabata(Integer has_tabata) {
		this.has_tabata = has_tabata;
	}

	public Integer getHas_challenge() {
		return has_challenge;
	}

	public void setHas_challenge(Integer has_challenge) {
		this.has_challenge = has_challenge;
	}

	public String getDescription_mobile() {
		return description_mobile;
	}

	public void setDescription_mobile(String description_mobile) {
		this.description_mobile = description_mobile;
	}

	/**
	 * Replaces the list outright; getCompletedProgram, getAssociateMemberProgram and the two lock
	 * checks treat a null list like an empty one.
	 */
	public void setAssociateMemberPrograms(List<MemberProgram> associate_member_programs){
		this.associate_member_programs = associate_member_programs;
	}

	public List<MemberProgram> getAssociateMemberPrograms(){
		return associate_member_programs;
	}

	public int getAssociateMemberProgramsAverageProgression(){

		int averageProgression = 0;
		int sumProgression = 0;
		int nbOfMemberProgramsDone = 0;

		// With two or more entries, this is the integer mean over completed entries only, e.g. 70
		// and 85 give 155 / 2 = 77. It is 0 when none is completed. With zero or one entry, the
		// progression of getAssociateMemberProgram() is used instead, or 0 without one.
		if(getAssociateMemberPrograms().size() > 1){
			for(MemberProgram member_program : getAssociateMemberPrograms()){
				if(member_program.isCompleted()){
					sumProgression += member_program.getProgression();
					nbOfMemberProgramsDone++;
				}
			}
			if(nbOfMemberProgramsDone > 0){
				averageProgression = sumProgression / nbOfMemberProgramsDone;
			}
			return averageProgression;
		}else if(getAssociateMemberProgram() != null && getAssociateMemberProgram().getProgression() != null){
			averageProgression = getAssociateMemberProgram().getProgression();
		}
		return averageProgression;
	}

	/**
	 * Highest progression among completed entries with a non-null value; since the running maximum
	 * starts at 0, an empty list, no completed entry or only negative values all give 0. E.g.
	 * completed entries at 40 and 90 plus an in-progress one at 95 give 90.
	 */
	public int getAssociateMemberProgramsMaxProgression(){
		int maxProgression = 0;

		if(getAssociateMemberPrograms().size() >= 1){
			for(MemberProgram member_program : getAssociateMemberPrograms()){
				if(member_program.isCompleted() && (member_program.getProgression() != null) && (maxProgression < member_program.getProgression())){
					maxProgression = member_program.getProgression();
				}
			}

			return maxProgression;
		}else {
			return maxProgression;
		}
	}

	/**
	 * The loop does not stop at a match, so when several entries are in progress the last one in
	 * list order wins, while the completed fallback takes the first completed entry. Returns null
	 * for a null list or when no entry is in progress or completed.
	 */
	public MemberProgram getAssociateMemberProgram(){

		// memberprogram in progress in priority
		MemberProgram associate_member_program = null;

		if(getAssociateMemberPrograms() != null){
			for(MemberProgram member_program : getAssociateMemberPrograms()){
				if(member_program.isInProgress()){
					associate_member_program = member_program;
				}
			}

			// else completed
			if(associate_member_program == null){
				associate_member_program = getCompletedProgram();
			}
		}

		return associate_member_program;

	}

	public TrainingProgram getTrainingProgram(){
		return training_program;
	}

	public void setTrainingProgram(TrainingProgram tp){
		training_program = tp;
	}

	/**
	 * True only when nothing is linked here and either there is no linked program or its list
	 * holds a completed entry; e.g. an empty list plus a linked program with one completed entry
	 * gives true.
	 */
	public boolean isAvailable(){
		return (getAssociateMemberPrograms() == null || getAssociateMemberPrograms().size() == 0) && (getTrainingProgram() == null || getTrainingProgram().getCompletedProgram() != null);
	}

	/**
	 * Java evaluates && before ||, so this is true in either of two cases: nothing linked here
	 * while the linked program exists and has no completed entry, or a level program whose level
	 * is above the member's current level. A null member only rules out the second case.
	 */
	public boolean isUnavailable(Member member){
		return (getAssociateMemberPrograms() == null || getAssociateMemberPrograms().size() == 0) && (getTrainingProgram() != null) && (getTrainingProgram().getCompletedProgram() == null)
				|| isLevel() && member != null && member.getCurrent_level_no() < getLevel();
	}

	/**
	 * Returns the first completed entry in list order, or null for a null list or when none is
	 * completed.
	 */
	public MemberProgram getCompletedProgram(){
		MemberProgram result = null;
		if(getAssociateMemberPrograms() != null){
			for(MemberProgram member_program : getAssociateMemberPrograms()){
				if(member_program.isCompleted()){
					result = member_program;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The checks run in order: unless the real thumbnail is requested, a reachable available
	 * program gives "unlocked" and an unavailable one "locked"; otherwise a level program maps its
	 * level to a medal name and any other program uses its slug. Unless full size is requested,
	 * "icon_" is prefixed, e.g. level 2 with getFullSize false gives "icon_medal0406".
	 */
	public String getFileThumbnail(boolean getRealThumbnail, boolean getFullSize, Member member){
		String res = "";

		// A non-level program only needs to be available; a level program also needs a member
		// whose current level is at least this level.
		if(!getRealThumbnail && isAvailable() && (!isLevel() || member != null && member.getCurrent_level_no() >= getLevel())){
			res = "unlocked";
		}else if(!getRealThumbnail && isUnavailable(member)){
			res = "locked";
		}else if(isLevel()){

			switch(getLevel()){
				case -3:
					res = "medal0401";
					break;
				case -2:
					res = "medal0402";
					break;
				case -1:
					res = "medal0403";
					break;
				case 0:
					res = "medal0404";
					break;
				case 1:
					res = "medal0405";
					break;
				case 2:
					res = "medal0406";
					break;
				case 3:
					res = "medal0407";
					break;
				case 4:
					res = "medal0408";
					break;
				case 5:
					res = "medal0409";
					break;
				case 6:
					res = "medal0410";
					break;
				case 7:
					res = "medal0411";
					break;
				case 8:
					res = "medal0412";
					break;
				case 9:
					res = "medal0413";
					break;
				case 10:
					res = "medal0414";
					break;
				case 11:
					res = "medal0415";
					break;
				case 12:
					res = "medal0416";
					break;
				case 13:
					res = "medal0417";
					break;
				case 14:
					res = "medal0418";
					break;
				case 15:
					res = "medal0419";
					break;
				// A level outside -3 to 15 leaves the empty string, which still gets the icon
				// prefix below.
				default:
					break;
			}
		}else{
			// E.g. a slug "full-body" gives "fullbody", or "icon_fullbody" when not full size.
			res = getSlug().replace("-", "");
		}
		if(!getFullSize){
			res = "icon_" + res;
		}
		return res;
	}

	/**
	 * Groups levels into bands: -3 to 0, 1 to 2, 3, 4 to 5, 6, 7 to 9, 10, and 11 to 15 each share
	 * one cursor name. A level outside -3 to 15 returns the empty string, and non-level programs
	 * get the default cursor.
	 */
	public String getCursorIcon(){
		String res = "";
		if(isLevel()){
			switch(getLevel()){
				case -3:
				case -2:
				case -1:
				case 0:
					res = "cursor_01";
					break;
				case 1:
				case 2:
					res = "cursor_02";
					break;
				case 3:
					res = "cursor_03";
					break;
				case 4:
				case 5:
					res = "cursor_04";
					break;
				case 6:
					res = "cursor_05";
					break;
				case 7:
				case 8:
				case 9:
					res = "cursor_06";
					break;
				case 10:
					res = "cursor_07";
					break;
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					res = "cursor_08";
					break;
				default:
					break;
			}
		}else{
			res = "cursor_default";
		}
		return res;
	}

	/**
	 * Builds a two-part code: "f" when the slug contains "-f-", else "h", followed by a letter for
	 * levels -3, -2 and -1, where level 0 shares "a" with -3, or else by the level number itself,
	 * e.g. "f4" or "h12". Non-level programs get the empty string.
	 */
	public String getBanner(){
		String res;
		if(isLevel()){
			if(getSlug().contains("-f-")){
				res = "f";
			}else{
				res = "h";
			}
			switch(getLevel()){
				case -3:
				case 0:
					res += "a";
					break;
				case -2:
					res += "b";
					break;
				case -1:
					res += "c";
					break;
				default:
					res += getLevel();
					break;
			}
		}else{
			res = "";
		}
		return res;
	}

	/**
	 * Only the substring is checked, so it may appear anywhere in the slug; the slug must be
	 * non-null here.
	 */
	public boolean isLevel(){
		return getSlug().contains("niveau-");
	}

	/**
	 * Indicates if this training program has to be displayed to the member
	 * This is for the "old flow path"
	 *
	 * @return true if it matches
	 */
	public boolean isAppropriateForOldFlowPathAndForMember(Member member){
		boolean res = false;

		try{
			// The six new-flow-path level slugs are never shown on this path; they are matched
			// without regard to case.
			if(
					getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_A_NEW_FLOWPATH)
							||
							getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_B_NEW_FLOWPATH)
							||
							getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_C_NEW_FLOWPATH)
							||
							getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_A_NEW_FLOWPATH)
							||
							getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_B_NEW_FLOWPATH)
							||
							getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_C_NEW_FLOWPATH)
					){
				res = false;
			}else{
				// A null level hides any program here; a non-null level on a non-level slug skips
				// the checks below and is shown.
				if(getLevel() == null){ // programs
					res = false;
				}else if(
						isLevel()
								&&
								(
										// wrong sex
										(
												(member.getSex() != Constants.SEX_MEN || getSlug().contains("-f-"))
														&&
														(member.getSex() != Constants.SEX_WOMEN || !getSlug().contains("-f-"))
										)
												||
												// never started
												(
														getAssociateMemberProgram() == null
																&&
																(
																		getLevel() < member.getCurrent_level_no()
																				||
																				getLevel() == Constants.METHOD_TORLANO_LEVEL_A_OLD
																)
																&&
																(
																		getLevel() != Constants.METHOD_TORLANO_LEVEL_A_OLD
																				||
																				getLevel() != member.getCurrent_level_no()
																)
												)
								)
				){
					// Reached when a level program fails the sex rule or the never-started rule. A
					// man matches only slugs without "-f-", a woman only slugs with it, and any
					// other sex value matches none. With no member program linked, a level below
					// the member's current level is hidden. The level held in
					// Constants.METHOD_TORLANO_LEVEL_A_OLD is hidden unless it is the member's
					// current level. E.g. a member on level 3 does not see a never-started level
					// 1.
					res = false;
				}else{
					res = true;
				}
			}

		}catch (Exception e){
			// Any exception raised while evaluating, such as from a null slug or a null member,
			// hides the program instead of propagating.
			res = false;
		}

		return res;
	}

	/**
	 * Indicates if this training program has to be displayed to the member
	 * This is for the "new flow path"
	 *
	 * @return true if it matches
	 */
	public boolean isAppropriateForNewFlowPathAndForMember(Member member){
		boolean res = false;

		try{
			// Mirrors the old flow path, except that here the six old-flow-path level slugs are
			// the ones excluded.
			if(
					getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_A_OLD_FLOWPATH)
							||
							getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_B_OLD_FLOWPATH)
							||
							getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_WOMEN_LEVEL_C_OLD_FLOWPATH)
							||
							getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_A_OLD_FLOWPATH)
							||
							getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_B_OLD_FLOWPATH)
							||
							getSlug().equalsIgnoreCase(Constants.TRAINING_PROGRAM_MEN_LEVEL_C_OLD_FLOWPATH)
					){
				res = false;
			}else{
				if(getLevel() == null){ // programs
					res = false;
				}else if(
						isLevel()
								&&
								(
										// wrong sex
										(
												(member.getSex() != Constants.SEX_MEN || getSlug().contains("-f-"))
														&&
														(member.getSex() != Constants.SEX_WOMEN || !getSlug().contains("-f-"))
										)
												||
												// never started
												(
														getAssociateMemberProgram() == null
																&&
																getLevel() <= 0
																&&
																getLevel() != member.getCurrent_level_no()
												)
								)
				){
					// The sex rule is the same as on the old flow path, but the never-started rule
					// only touches low levels. With no member program linked, a level at or below
					// 0 is hidden unless it equals the member's current level, while positive
					// levels stay visible. E.g. a member on level 2 does not see a never-started
					// level -1 but does see level 5.
					res = false;
				}else{
					res = true;
				}
			}

		}catch (Exception e){
			// As on the old flow path, any exception hides the program.
			res = false;
		}

		return res;
	}
}
