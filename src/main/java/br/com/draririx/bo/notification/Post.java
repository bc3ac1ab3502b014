/*
 * Wrapper carrying one FeedItem under the name post.
 */
package br.com.draririx.bo.notification;

import br.com.draririx.bo.FeedItem;

public class Post {

    private FeedItem post;

    public FeedItem getPost() {
        return post;
    }

}
