package br.com.draririx.bo;

/*
* Quem curtiu, concordou ou discordou: o mesmo resumo de um usuário que o autor de um post.
* */
public class UserLike extends Creator {
}
