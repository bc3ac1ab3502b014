/*
 * Bundles the views for one profile image slot (an ImageView, a ProgressBar and a TextView) with
 * the slot's index and an optional image URL. The second constructor looks the views up inside a
 * parent View and takes the URL from a list by index. getUrl adds a 400x400 size query to Facebook
 * URLs.
 */
package br.com.draririx.bo;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class ImagesProfileEdit {
    private int identification;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView textView;
    private String url;

    public ImagesProfileEdit(int identification , ImageView imageView , ProgressBar progressBar , TextView textView){
        this.identification = identification;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.textView = textView;
    }

    /**
     * The list must be non-null. When it has no entry at position identification, url stays null;
     * for example, index 2 with a two-item list leaves url unset. Each cast assumes the id refers
     * to a view of that type, or a ClassCastException is thrown.
     */
    public ImagesProfileEdit(int identification , List<String> list, View view , int id_imageView , int id_progressBar , int id_textView){
        this.identification = identification;
        this.imageView = (ImageView) view.findViewById(id_imageView);
        this.progressBar = (ProgressBar) view.findViewById(id_progressBar);
        this.textView = (TextView)view.findViewById(id_textView);
        if(list.size() > identification)
            url = list.get(identification);
    }



    public int getIdentification() {
        return identification;
    }

    public void setIdentification(int identification) {
        this.identification = identification;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Appends the 400x400 query only to URLs that contain "facebook" and lack it, so ".../picture"
     * becomes ".../picture?height=400&type=normal&width=400". The result is built on each call and
     * the stored field is left unchanged. A null url returns null.
     */
    public String getUrl() {
        if(url != null && url.contains("facebook") && !url.contains("?height=400&type=normal&width=400")) {
            return url + "?height=400&type=normal&width=400";
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
