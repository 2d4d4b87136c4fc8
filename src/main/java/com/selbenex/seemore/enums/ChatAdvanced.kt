package com.selbenex.seemore.enums

/**
 * Chat input extras; None stands for no extra being chosen.
 */
enum class ChatAdvanced {
    None,
    Expression,//表情
    Short,//短语
    More,//更多
    Whisper, //密语
}
