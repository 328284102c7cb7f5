/*
 * Holds one training exercise read from XML with the Simple XML framework: each annotated field is
 * filled from the element of the same name, and plain getters and setters expose it. Every field
 * is optional, so elements missing from the XML leave their field null. Instances are
 * Serializable, so they can be passed in Intent extras or Bundles.
 */
package com.torlano.torlano;

import java.io.Serializable;
import java.util.Date;

import org.simpleframework.xml.Element;

/**
 * Serializable with no explicit serialVersionUID, so Java derives one from the class shape; adding
 * or removing a field changes it, and copies serialized earlier then fail to read back.
 */
@Element(name="training_exercises")
public class TrainingExercise implements Serializable{
    
    /**
     * required=false on every field means a missing element does not fail the read; because all
     * fields are wrapper or reference types, the missing value shows up as null.
     */
    @Element(required=false)
    private Long id;
    @Element(required=false)
    private String name;
    @Element(required=false)
    private String description;
    @Element(required=false)
    private String video;
    @Element(required=false)
    private String difficulty;
    @Element(required=false)
    private String type;
    /**
     * The Integer fields can be null when their element is absent; unboxing one into an int throws
     * NullPointerException.
     */
    @Element(required=false)
    private Integer is_crossfit;
    @Element(required=false)
    private String equipment_level;
    @Element(required=false)
    private String muscular_system;
    @Element(required=false)
    private Integer basic;
    @Element(required=false)
    private String file_thumbnail_1;
    @Element(required=false)
    private String file_thumbnail_2;
    @Element(required=false)
    private String file_anatomy;
    @Element(required=false)
    private Integer file_icon;
    @Element(required=false)
    private Integer member_id;
    @Element(required=false)
    private Integer reference;
    @Element(required=false)
    private String slug;
    /**
     * No format is declared on the date fields, so the framework's default Date conversion
     * applies.
     */
    @Element(required=false)
    private Date creation_date;
    @Element(required=false)
    private Date modification_date;
    @Element(required=false)
    private Integer status;
    /**
     * A Double, so a missing value reads as null rather than 0.0.
     */
    @Element(required=false)
    private Double masses_distribution;
    @Element(required=false)
    private Integer asymmetric_type;
    /**
     * The third and fourth thumbnails are declared after asymmetric_type, not beside the first
     * two, and the full constructor follows this declaration order.
     */
    @Element(required=false)
    private String file_thumbnail_3;
    @Element(required=false)
    private String file_thumbnail_4;
    
    /**
     * No-argument constructor that lets the XML reader create an instance before setting its
     * fields; every field stays null until then.
     */
    public TrainingExercise() {
    }
    
    /**
     * Sets only the id, leaving every other field null.
     */
    public TrainingExercise(Long id) {
        this.id = id;
    }
    
    
    /**
     * Takes all 24 fields in declaration order and assigns each directly. Many neighbouring
     * parameters share a type, so swapped arguments still compile; for example, passing
     * description and name reversed stores each in the other's field.
     */
    public TrainingExercise(Long id, String name, String description, String video, String difficulty, String type, Integer is_crossfit, String equipment_level, String muscular_system, Integer basic, String file_thumbnail_1, String file_thumbnail_2, String file_anatomy, Integer file_icon, Integer member_id, Integer reference, String slug, Date creation_date, Date modification_date, Integer status, Double masses_distribution, Integer asymmetric_type, String file_thumbnail_3, String file_thumbnail_4) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.video = video;
        this.difficulty = difficulty;
        this.type = type;
        this.is_crossfit = is_crossfit;
        this.equipment_level = equipment_level;
        this.muscular_system = muscular_system;
        this.basic = basic;
        this.file_thumbnail_1 = file_thumbnail_1;
        this.file_thumbnail_2 = file_thumbnail_2;
        this.file_anatomy = file_anatomy;
        this.file_icon = file_icon;
        this.member_id = member_id;
        this.reference = reference;
        this.slug = slug;
        this.creation_date = creation_date;
        this.modification_date = modification_date;
        this.status = status;
        this.masses_distribution = masses_distribution;
        this.asymmetric_type = asymmetric_type;
        this.file_thumbnail_3 = file_thumbnail_3;
        this.file_thumbnail_4 = file_thumbnail_4;
    }

    
    public Long getId() {
        return this.id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideo() {
        return this.video;
    }
    
    public void setVideo(String video) {
        this.video = video;
    }

    public String getDifficulty() {
        return this.difficulty;
    }
    
    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getType() {
        return this.type;
    }
    
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the raw Integer, which is null when the element was absent; comparing it with an int
     * unboxes it and throws on null.
     */
    public Integer getIs_crossfit() {
        return this.is_crossfit;
    }
    
    public void setIs_crossfit(Integer is_crossfit) {
        this.is_crossfit = is_crossfit;
    }

    public String getEquipment_level() {
        return this.equipment_level;
    }
    
    public void setEquipment_level(String equipment_level) {
        this.equipment_level = equipment_level;
    }

    public String getMuscular_system() {
        return this.muscular_system;
    }
    
    public void setMuscular_system(String muscular_system) {
        this.muscular_system = muscular_system;
    }

    public Integer getBasic() {
        return this.basic;
    }
    
    public void setBasic(Integer basic) {
        this.basic = basic;
    }

    public String getFile_thumbnail_1() {
        return this.file_thumbnail_1;
    }
    
    public void setFile_thumbnail_1(String file_thumbnail_1) {
        this.file_thumbnail_1 = file_thumbnail_1;
    }

    public String getFile_thumbnail_2() {
        return this.file_thumbnail_2;
    }
    
    public void setFile_thumbnail_2(String file_thumbnail_2) {
        this.file_thumbnail_2 = file_thumbnail_2;
    }

    public String getFile_anatomy() {
        return this.file_anatomy;
    }
    
    public void setFile_anatomy(String file_anatomy) {
        this.file_anatomy = file_anatomy;
    }

    public Integer getFile_icon() {
        return this.file_icon;
    }
    
    public void setFile_icon(Integer file_icon) {
        this.file_icon = file_icon;
    }

    public Integer getMember_id() {
        return this.member_id;
    }
    
    public void setMember_id(Integer member_id) {
        this.member_id = member_id;
    }

    public Integer getReference() {
        return this.reference;
    }
    
    public void setReference(Integer reference) {
        this.reference = reference;
    }

    public String getSlug() {
        return this.slug;
    }
    
    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Returns the stored Date object itself, not a copy, so calling setTime on the result changes
     * this exercise; setCreation_date likewise keeps the caller's object.
     */
    public Date getCreation_date() {
        return this.creation_date;
    }
    
    public void setCreation_date(Date creation_date) {
        this.creation_date = creation_date;
    }

    /**
     * The modification date is shared in the same way as in getCreation_date.
     */
    public Date getModification_date() {
        return this.modification_date;
    }
    
    public void setModification_date(Date modification_date) {
        this.modification_date = modification_date;
    }

    public Integer getStatus() {
        return this.status;
    }
    
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Double getMasses_distribution() {
        return this.masses_distribution;
    }
    
    public void setMasses_distribution(Double masses_distribution) {
        this.masses_distribution = masses_distribution;
    }

    public Integer getAsymmetric_type() {
        return this.asymmetric_type;
    }
    
    public void setAsymmetric_type(Integer asymmetric_type) {
        this.asymmetric_type = asymmetric_type;
    }

    public String getFile_thumbnail_3() {
        return this.file_thumbnail_3;
    }
    
    public void setFile_thumbnail_3(String file_thumbnail_3) {
        this.file_thumbnail_3 = file_thumbnail_3;
    }

    public String getFile_thumbnail_4() {
        return this.file_thumbnail_4;
    }
    
    public void setFile_thumbnail_4(String file_thumbnail_4) {
        this.file_thumbnail_4 = file_thumbnail_4;
    }

}
