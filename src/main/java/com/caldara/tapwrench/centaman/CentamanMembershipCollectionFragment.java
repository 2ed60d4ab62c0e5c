/*
 * Shows one member's details page: membership type, expiry, name, membership ID, a Code 128
 * barcode of that ID and the member's photo. newInstance adds the member to the arguments that
 * Helpers.newInstance prepared, and onCreate reads it back. onCreateView fills the layout from
 * that member, so the member must be in the arguments before the view is built.
 */
package com.caldara.tapwrench.centaman;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.models.CentamanMember;
import com.caldara.tapwrench.shared.TWBaseFragment;

public class CentamanMembershipCollectionFragment extends TWBaseFragment {
    private static final String ARG_PARAM_MEMBER = "member";

    private CentamanMember member;

    public static CentamanMembershipCollectionFragment newInstance(ModuleConfig config, CentamanMember member) {
        CentamanMembershipCollectionFragment fragment = (CentamanMembershipCollectionFragment) Helpers.newInstance(CentamanMembershipCollectionFragment.class.getName(), config, true);
        Bundle args = fragment.getArguments();
        // When no arguments come back, a new bundle is made to hold the member.
        if (args == null) {
            args = new Bundle();
        }
        // The member travels as a Parcelable so the fragment can be recreated from its arguments
        // alone.
        args.putParcelable(ARG_PARAM_MEMBER, member);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the member stays null, and onCreateView needs it to fill every field.
        if (getArguments() != null) {
            member = getArguments().getParcelable(ARG_PARAM_MEMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.centaman_membership_collection_fragment, container, false);

        ((TextView)view.findViewById(R.id.textMembershipName)).setText(member.membershipType);
        ((TextView)view.findViewById(R.id.textExpirationDate)).setText(member.getExpiration());
        ((TextView)view.findViewById(R.id.textMemberName)).setText(member.getName());
        ((TextView)view.findViewById(R.id.textMembershipCode)).setText(member.membershipID);
        ((TextView)view.findViewById(R.id.textBarcode)).setText(member.membershipID);

        updateBarCode(view, member.membershipID);
        updateMemberPhoto(view);
        return view;
    }

    public void updateMemberPhoto(View boundView) {
        ImageView photoImageView = boundView.findViewById(R.id.memberPhotoView);
        TextView photoTextView = boundView.findViewById(R.id.noPhotoTextView);
        // Layouts without a photo view skip the photo entirely.
        if (photoImageView == null) return;

        String photoData = member.getMemberPhotoData();

        // Non-empty photo data is read as Base64 image bytes and shown in place of the no-photo
        // text. Null or empty data hides the image view and shows the no-photo string instead.
        if (photoData != null && photoData.length() > 0) {
            byte[] decodedData = Base64.decode(photoData.getBytes(), Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length);

            photoImageView.setImageBitmap(decodedBitmap);

            photoTextView.setVisibility(View.GONE);
            photoImageView.setVisibility(View.VISIBLE);
        } else {
            photoImageView.setVisibility(View.GONE);
            photoTextView.setVisibility(View.VISIBLE);
            photoTextView.setText(getResources().getText(R.string.centaman_no_member_photo_text));
        }
    }

    private void updateBarCode(View view, String code) {
        Code128Writer code128Writer = new Code128Writer();

        try {
            // Uses the same encoding as the card: a 256 by 60 Code 128 matrix copied pixel by
            // pixel, black for set modules and white otherwise. On a WriterException the trace is
            // printed and the barcode view stays unset.
            Bitmap barCodeBitMap = Bitmap.createBitmap(256, 60, Bitmap.Config.ARGB_8888);
            BitMatrix bitMatrix = code128Writer.encode(code, BarcodeFormat.CODE_128, 256, 60);

            // Paint barcode pixels
            for (int x = 0; x < 256; x++) {
                for (int y = 0; y < 60; y++) {
                    int color = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    barCodeBitMap.setPixel(x, y, color);
                }
            }

            ImageView barcodeImageView = view.findViewById(R.id.imageBarcode);
            barcodeImageView.setImageBitmap(barCodeBitMap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
