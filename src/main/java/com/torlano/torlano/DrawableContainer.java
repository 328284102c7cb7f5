package com.torlano.torlano;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torlano.torlano.utils.ImageCache;
import com.torlano.torlano.utils.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 *  Drawable container
 *  Save Drawable, and filename
 *  Can restore the drawable after deserialization
 */
public class DrawableContainer implements Serializable {
    /**
     * These codes are kept in the serialized form. Changing a value breaks containers that were
     * already saved.
     */
    public static final int ORIGIN_DOWNLOAD = 10; // Drawable loaded from storage
    public static final int ORIGIN_RESOURCES = 11; // Drawable from drawable resources
    public static final int ORIGIN_STREAM = 12; // Drawable from an assets stream

    // Drawable content
    private transient Drawable drawable;
    public Drawable getDrawable() {return drawable;}
    public void setDrawable(Drawable dr){this.drawable = dr;}

    // File name ( in storage, resources or assets )
    private String fileName;
    public String getFileName() {return fileName;}
    public void setFileName(String fn) {this.fileName = fn;}

    // File origin ( download, resources, stream )
    private int fileOrigin;
    public int getFileOrigin() {return fileOrigin;}
    public void setFileOrigin(int fo) {this.fileOrigin = fo;}

    public DrawableContainer(Drawable dr, String fn, int fo) {
        this.drawable = dr;
        this.fileName =  fn;
        this.fileOrigin = fo;
    }

    /**
     * Recreate drawable from container
     * @param ctx
     */
    private void generateDrawable(Context ctx) {
        if( drawable == null ) {
            Drawable dr = null;
            if( fileOrigin == ORIGIN_DOWNLOAD )
                dr = ImageCache.loadImageFromStorage(ctx, fileName);
            else if( fileOrigin == ORIGIN_RESOURCES )
                dr = ImageUtils.getDrawableFromResources(ctx, fileName);
            else if( fileOrigin == ORIGIN_STREAM ) {
                try (InputStream in = ctx.getAssets().open(fileName)) {
                    dr = Drawable.createFromStream( in, null);
                } catch (IOException ioe) {
                    dr = null;
                }
            }

            setDrawable(dr);
        }
    }

    /**
     * Method to call after deserialization
     * @param ctx
     */
    public void afterSerialization(Context ctx) {
        generateDrawable(ctx);
    }

}
