package com.bridalia.tilawahquran.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Separated code for creating the 'about' dialog.
 */
final class AboutDialogs {

    static AlertDialog createAboutDialog(Context context) {
        // initialize title
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

        // inflate layout with themed context
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        // Inflating through the theme wrapper gives the views the AboutDialog style, and the
        // builder below uses the same wrapper. With a null root the view gets no layout params
        // from a parent.
        View view = View.inflate(themeWrapper, R.layout.about_dialog, null);

        // update version
        TextView versionView = (TextView) view.findViewById(R.id.app_version);
        if (versionView != null) {
            // Html.fromHtml lets the format string and its argument carry markup, so the version
            // can be styled by the string resource.
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }

        // update developer
        TextView developerView = (TextView) view.findViewById(R.id.app_developer);
        if (developerView != null) {
            // The name is wrapped in bold tags, which only render because the whole string goes
            // through Html.fromHtml.
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Studio</b>")));
            // Visibility is set outright, so the text shows whatever the layout's default is.
            developerView.setVisibility(View.VISIBLE);
        }

        // update build version
        TextView buildVersionView = (TextView) view.findViewById(R.id.build_version);
        if (buildVersionView != null) {
            // Plain setText is used here, so any markup in this resource would show as literal
            // text.
            buildVersionView.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        // update copyright
        TextView copyrightView = (TextView) view.findViewById(R.id.copyright);
        if (copyrightView != null) {
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        // make sure separator is visible
        View separatorView = view.findViewById(R.id.about_separator);
        if (separatorView != null) {
            // The separator is shown even though the sections after it are hidden below.
            separatorView.setVisibility(View.VISIBLE);
        }

        // hide andromo section
        View andromoView = view.findViewById(R.id.about_andromo);
        if (andromoView != null) {
            // The section, its logo and its banner are hidden one by one, so each can exist in the
            // layout without the others.
            andromoView.setVisibility(View.GONE);
        }

        // hide andromo logo
        View logoView = view.findViewById(R.id.andromo_logo);
        if (logoView != null) {
            logoView.setVisibility(View.GONE);
        }

        // hide andromo banner
        View bannerView = view.findViewById(R.id.andromo_banner);
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }

        // hide custom text
        TextView customTextView = (TextView) view.findViewById(R.id.custom_text);
        if (customTextView != null) {
            customTextView.setVisibility(View.GONE);
        }

        // hide analytics notice
        AnalyticsHelper.getAnalyticsNotice();
        View analyticsView = view.findViewById(R.id.analytics_notice);
        if (analyticsView != null) {
            analyticsView.setVisibility(View.GONE);
        }

        // create dialog
        return new AlertDialog.Builder(themeWrapper)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
    }

    private static String getAppVersion(Context context) {
        String versionName = "";

        try {
            // If the package lookup throws NameNotFoundException, the catch below leaves
            // versionName as the empty string, and the caller still formats it into the version
            // text.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException ignore) {}

        return versionName;
    }
}
