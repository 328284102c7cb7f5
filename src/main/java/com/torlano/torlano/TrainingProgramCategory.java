package com.torlano.torlano;

/**
 * A training goal category of the programs screen's spinner, built from the programs'
 * training_goalcategory_id and training_goalcategory_label. Not persisted.
 */
public class TrainingProgramCategory {

	private long id;
	private String label;

	public TrainingProgramCategory(long id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
