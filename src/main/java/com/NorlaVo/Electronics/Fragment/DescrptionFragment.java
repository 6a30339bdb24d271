/*
 * The product id and description come from the arguments on each view creation, the quantity lives
 * in count and is changed by the plus and minus buttons, and the cart button posts the id and
 * count as JSON. The cart reply returns to onCallBackResult on the UI thread, which shows the
 * server message and on success sets has_cart on the product held by the host activity. The casts
 * on getActivity() expect the host to be both a BaseActivity, for the login alert, and a
 * ProductDetailActivity, for the cart flag.
 */
package com.NorlaVo.Electronics.Fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.NorlaVo.Electronics.Activity.ProductDetailActivity;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.BaseFragment;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a product's HTML description, lets the user pick a quantity, and adds the product to the
 * cart. The data comes through the arguments, which the system keeps when it recreates the
 * fragment.
 */
public class DescrptionFragment extends BaseFragment implements View.OnClickListener {

    View rootView;
    ImageView imageAdd, imageRemove;
    /**
     * count is the chosen quantity; it starts at 1 and the minus button never takes it below 1.
     */
    int count = 1,productId;
    MyTextView textDescrption, textQuantity;
    LinearLayout linCart;
    String descrption;

    public DescrptionFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the values under "id" and "descrption"; onCreateView reads the same keys, so both
     * sides must change together.
     */
    public static DescrptionFragment newInstance(int productId,final String descrption) {
        DescrptionFragment fragment = new DescrptionFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("id", productId);
        arguments.putString("descrption", descrption);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_descrption, container, false);
        // A missing "id" reads as 0, since Bundle.getInt defaults to 0.
        productId = getArguments().getInt("id");
        descrption = getArguments().getString("descrption");
        init();
        return rootView;
    }

    private void init() {
        textDescrption = rootView.findViewById(R.id.text_descrption);
        textQuantity = rootView.findViewById(R.id.text_quntity);
        imageAdd = rootView.findViewById(R.id.image_add);
        imageRemove = rootView.findViewById(R.id.image_remove);
        linCart = rootView.findViewById(R.id.add_cart);

        // The fromHtml overload with a mode flag exists from API 24 (N); older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textDescrption.setText(Html.fromHtml(descrption,Html.FROM_HTML_MODE_COMPACT));
        } else {
            textDescrption.setText(Html.fromHtml(descrption));
        }
        // Turned into text first; setText with a bare int would be read as a string resource id.
        textQuantity.setText(count + "");

        imageAdd.setOnClickListener(this);
        imageRemove.setOnClickListener(this);
        linCart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_add:
                count = count + 1;
                textQuantity.setText(count + "");
                break;
            case R.id.image_remove:
                // Example: count 2 becomes 1, and a further tap at 1 does nothing.
                if (count != 1) {
                    count = count - 1;
                    textQuantity.setText(count + "");
                }
                break;
            case R.id.add_cart:
                // Only logged-in users send the cart request; others get the login alert, which
                // needs the host as a BaseActivity.
                if (SharedPrefManager.getInstance(getActivity()).isLoggedIn()) {
                    Cart();
                } else {
                    ResourceUtil.showAlertLogin((BaseActivity) getActivity());
                }
                break;
        }
    }

    public void Cart() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries the product id and current count, e.g. {"id":12,"quantity":3}.
            jsonObject.put("id", productId);
            jsonObject.put("quantity", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The media type declares the JSON text as UTF-8 for the server.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        // Tagged Cart so onCallBackResult handles the reply in its Cart branch.
        new WebRequestOkHttp3(DescrptionFragment.this, URLS.Cart, body, ActivityHelper.Tags.Cart, ActivityHelper.RequestType.Post, true);

    }
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null model ends handling without any toast.
                        if (model == null) {
                            return;
                        }

                        // Both branches show the server "message" as a toast, or an empty toast if
                        // it is absent. A success also marks the activity's product as in the cart.
                        if (tag == ActivityHelper.Tags.Cart) {

                            boolean status = false;
                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }
                            String message = "";
                            if (status) {

                                if (model.has("message")) {
                                    message = model.getString("message");
                                }
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                ((ProductDetailActivity) getActivity()).productDetail.setHas_cart(true);

                            } else {
                                if (model.has("message")) {
                                    message = model.getString("message");
                                }
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }


                        }
                    } catch (Exception e) {
                        // JSON errors, or a host that is not a ProductDetailActivity, are printed
                        // and skip the rest of the handling.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
