package br.com.draririx.bo;

/*
* Usuário bloqueado: o mesmo resumo de um usuário que o autor de um post.
* */
public class BlockedUser extends Creator {
}
