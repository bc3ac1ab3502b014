package br.com.draririx.bo.notification;

import br.com.draririx.bo.FeedItem;

/*
* Opinião aberta de uma notificação: um item do feed.
* */
public class Opinion extends FeedItem {
}
