/*
 * Carries ArrayList<IdPhotoModel> as a full generic type for Gson's fromJson in HomeFragment.
 */
package com.eltavik.xingxiang.photo.fragment;

import com.eltavik.xingxiang.photo.entity.IdPhotoModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class IdPhotoListToken extends TypeToken<ArrayList<IdPhotoModel>> {

    IdPhotoListToken() {
    }
}
