/*
 * Album categories, declared in the order All, Clothing, CelebrationEtiquette.
 */
package com.jalbeto.android.howtosrilanka.domainEntity.enums;

public enum AlbumCategories {

    All,
    Clothing,
    CelebrationEtiquette
}
