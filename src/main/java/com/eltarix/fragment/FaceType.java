/*
 * Lets the user step through the face shapes in FACE_TYPES with left and right buttons, starting
 * from the shape stored by SpStorage, then pick a photo or skip. Picking a photo first stores the
 * shape, then starts an image picker. The result callback opens FaceTypeAdjustment with the
 * photo's Uri and the shape code through the activity's transaction listener. Skip opens
 * FaceTypeAdjustment with no arguments and asks the action-bar listener for the shopping list.
 * mFaceType is the only state, and the steps keep it in 0..4 if it starts there.
 */
package com.eltarix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasatix.hijab2go.R;
import com.eltarix.hijab2go.TryOnHijabActivity;
import com.eltarix.utility.SpStorage;

/**
 * First try-on screen: the user picks a face shape, then a photo, which opens
 * FaceTypeAdjustment; skip opens it without a photo.
 */
public class FaceType extends SuperFragment {

	/**
	 * Matched in onActivityResult so that only this pick's result opens the adjustment screen.
	 */
	private static final int PICK_IMAGE_REQUEST = 1;

	/**
	 * The index in this array is the face type code that FaceTypeAdjustment(Uri, int) maps.
	 */
	public static final String[] FACE_TYPES = {
		"Round",	// 0
		"Oval",		// 1
		"Long",		// 2
		"Heart",	// 3
		"Square" };	// 4

	/**
	 * Index into FACE_TYPES. displayFaceType reads the array at this index, so a value outside
	 * 0..4 would throw there.
	 */
	private int mFaceType;
	private TextView mTvFaceType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_face_type, container, false);

		// Restores the last shape the user chose.
		mFaceType = SpStorage.getUserFaceType(getActivity());
		mTvFaceType = (TextView) view.findViewById(R.id.tvMessage1);
		displayFaceType();

		// Adding the length before subtracting keeps the sum non-negative, because Java's % keeps
		// the sign of its left operand: from 0, (0 + 5 - 1) % 5 = 4, which is Square.
		view.findViewById(R.id.ibShiftLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps before the first shape to the last.
				mFaceType = (mFaceType + FACE_TYPES.length - 1) % FACE_TYPES.length;
				displayFaceType();
			}
		});

		view.findViewById(R.id.ibShiftRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From 4, (4 + 1) % 5 = 0, back to Round.
				mFaceType = (mFaceType + 1) % FACE_TYPES.length;
				displayFaceType();
			}
		});

		view.findViewById(R.id.btnOpenGallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored now, so the product request of FaceTypeAdjustment sends it as face_type.
				SpStorage.setUserFaceType(getActivity(), mFaceType);
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, PICK_IMAGE_REQUEST);
			}
		});

		view.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view without a photo keeps no list of its own: it is filled when the product
				// list asked for here arrives.
				mTransactionListener.replaceFragment(new FaceTypeAdjustment(),
						TryOnHijabActivity.FRAG_FACE_TYPE_ADJ);
				mActionBarUpdateListener.getAllShoppingListItems();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The filter control is hidden on this screen; ProductGallery shows it.
		mActionBarUpdateListener.setActionFilterVisibility(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a missing intent or an intent without a Uri leaves this screen as it
		// is.
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null) {
			mTransactionListener.replaceFragment(new FaceTypeAdjustment(data.getData(), mFaceType),
					TryOnHijabActivity.FRAG_FACE_TYPE_ADJ);
		}
	}

	private void displayFaceType() {
		mTvFaceType.setText(FACE_TYPES[mFaceType]);
	}
}
