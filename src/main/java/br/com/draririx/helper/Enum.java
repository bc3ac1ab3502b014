package br.com.draririx.helper;

public class Enum {

    /*
    * Tipos de push.
    * */
    public enum PushType{
        PARTICIPATE,
        OPINION,
        ALERT_PARTICIPATE,
        OPINION_FRIEND,
        RECOMMENDED,
        OPPORTUNITY,
        MESSAGE;
    }

    /*
    * Tipos de notificação.
    * */
    public enum TypeNotification{
        POST(1),
        OPINION(2),
        PARTICIPANT(3);

        protected int id;

        TypeNotification(int __id){
            id = __id;
        }

        public int getId(){
            return id;
        }
    }

    /*
    * Informa o resumo do Member Mural
    * */
    public enum ShowSummary{
        None,
        Details,
        Opinions,
        Participants,
        Mural
    }

    /*
    * Informa o resumo Participante / Mural
    * */
    public enum ShowParticipantsMural{
        None,
        Participants,
        Mural
    }

    /*
    * Informa se todos os resumos estão espandidos
    * */
    public enum SummaryShowing {
        None,
        Details,
        Opinions,
        Participants,
        Mural,
        PostComments,
        PostOpinions,
        Catalog /* Abrir catalogo de lugares */
    }

    /*
    * Informa se algum participante / Mural está espandido
    * */
    public enum MPShowing {
        Mural,
        Participants,
        PostComments,
    }

    /*
    * Tipo de like que será lançado
    * */
    public enum LikeType {

        OpinionAgree,
        OpinionDisagree,
        Place,
        Comment

    }

    /*
    * Ação de concordo / discordo no click.
    * */
    public enum ClickAgreeOrDisagree{

        Agree,
        CancelAgree,
        Disagree,
        CancelDisagree

    }

    /*
    * Abrir fragment
    * */
    public enum FragmentOpen{
        TimeLine,
        Details
    }

    /*
    * Orientação sexual
    * */
    public enum SexualOrientation{
        MALE, /* HOMEM */
        FEMALE /* MULHER */
    }

    /*
    * Preferência sexual
    * */
    public enum SexualPreference{
        SINGLE,
        WOMAN,
        BOTH
    }

    /*
    * Tipos de visualizações de "LIKES"
    * */
    public enum LikesView {
        RANKING,
        MYLIKES
    }

    /*
    * A lista está informando todo ou que ainda não carregou
    * */
    public enum LoadInList {
        InitLoad,
        LoadMore
    }

    /*
    * Status do Mural
    * */
    public enum MuralStatus {
        Loading,
        OK,
        ErrorMural,
        ErrorParticipants
    }

    /*
    * Filtro participantes
    * */
    public enum ParticipantsFilter {
        None,
        Man,
        Woman,
        Facebook,
        Filters
    }

    /*
    * Status civil
    * */
    public enum MaritialStatus {
        SINGLE("Solteiro(a)"),
        IN_A_RELATIONSHIP("Em um relacionamento"),
        NONE("Não informar");

        private String id = null;

        MaritialStatus(String __id){
            this.id = __id;
        }

        public String getId(){
            return id;
        }

    }

    /*
    * Categoria do lugar
    * */
    public enum Category{

        Explorar(0, 0),
        Restaurantes(1, 1),
        Bares(2,2),
        Baladas(3, 3),
        Eventos(10,4),
        Lazer(4, 5),
        Shopping(5, 6),
        Hospedagem(6, 7),
        Educacao(7, 8),
        Empresas(8, 9),
        Transportes(9, 10);

        protected int id;
        protected int position;

        Category(int __id, int __position){
            id = __id;
            position = __position;
        }

        public int getId(){
            return id;
        }

        public int getPosition(){
            return position;
        }

        /*
        * Retornar a categoria atraves do id informado.
        * */
        public static Category getCategory(int __id){

            if(__id == 0)
                return Category.Explorar;

            else if(__id == 1)
                return Category.Restaurantes;

            else if(__id == 2)
                return Category.Bares;

            else if(__id == 3)
                return Category.Baladas;

            else if(__id == 4)
                return Category.Lazer;

            else if(__id == 5)
                return Category.Shopping;

            else if(__id == 6)
                return Category.Hospedagem;

            else if(__id == 7)
                return Category.Educacao;

            else if(__id == 8)
                return Category.Empresas;

            else if(__id == 9)
                return Category.Transportes;

            else if(__id == 10)
                return Category.Eventos;

            else
                return Category.Explorar;
        }

    }

    /*
    * Nível de interação que o usuário possui para com o post
    * */
    public enum Thermometer {

        NONE,
        WARM,
        HOT,
        BOILING

    }

    /*
    * Tela de retorno do perfil
    * */
    public enum BackProfile{

        Default,
        TimeLine,
        Mural,
        Participants,
        Details,
        Likes,
        Opinion,
        Chat,
        Notifications
    }

    /*
    * Tela de retorno dos likes
    * */
    public enum BackLikes{

        Ranking,
        Notification,
        Opinions,
        Comments
    }


}
