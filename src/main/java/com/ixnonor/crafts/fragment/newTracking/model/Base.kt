package com.ixnonor.crafts.fragment.newTracking.model

/**
 * The stories server's answer: home holds the stories, each story its pages, each page its
 * images, colours and up to three texts.
 */
data class Base(val home: Home?)

data class Home(val stories: List<Story>?)

data class Story(val pages: List<Page>)

data class Page(
    val topImage: String,
    val bottomImage: String,
    val backgroundColor: String?,
    val textColor: String?,
    val texts: List<Text>
)

data class Text(val text: String, val bold: Boolean)
