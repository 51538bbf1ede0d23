/*
 * Serializable wrapper holding one mutable list of Photo objects.
 */
package com.jalbeto.android.howtosrilanka.domainEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class Photos implements Serializable {

    public ArrayList<Photo> photos = new ArrayList<>();
}
