package br.com.draririx.exception;

/*
* Pedido recusado pelo servidor; a mensagem é a que o servidor deu, para mostrar ao usuário.
* */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }

}
