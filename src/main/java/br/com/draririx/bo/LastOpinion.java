package br.com.draririx.bo;

/*
* Última opinião de um local na timeline: um item do feed.
* */
public class LastOpinion extends FeedItem {
}
