package ir.nordetor.application.model.db.people

data class ProfileSearchModel(

    val id: Int,
    val img: String,

    val family: String,
    val personCode: String,
    val fav: String
)
