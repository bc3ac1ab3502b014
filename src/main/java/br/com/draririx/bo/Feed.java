/*
 * Serializable container for a list of FeedItem entries. The list starts empty, and toString
 * prints the list's contents.
 */
package br.com.draririx.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Feed implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<FeedItem> feedItens = new ArrayList<FeedItem>();

	public Feed() {

	}

	public List<FeedItem> getFeedItens() {
		return feedItens;
	}

	public void setFeedItens(List<FeedItem> feedItens) {
		this.feedItens = feedItens;
	}

	@Override
	public String toString() {
		return "Feed [feedItens=" + feedItens + "]";
	}

}
