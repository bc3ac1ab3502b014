package br.com.draririx.socket;

/*
* Recebe cada mensagem que chega pelo socket do chat (JSON de ChatMessages).
* */
public interface OnChatMessage {

    void onMessage(String msg);

}
