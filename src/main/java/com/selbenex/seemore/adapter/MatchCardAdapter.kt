/*
 * Binds one user into a swipeable match card: photo, nickname, age, zodiac icons, area, distance
 * and industry, with extra styling for super-likes. While the user's status is DEFEATED or WAIT, a
 * blurred photo and a fixed nickname replace the real ones. Age comes from parsing the birthday
 * string with the shared date format and passing the result to getAge. A tap on the card is
 * reported through onItemClicked.
 */
package com.selbenex.seemore.adapter

import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BlurUtil
import com.selbenex.seemore.utils.GlideUtil
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.goneOrShow
import org.normerix.fropreject.util.isShow
import org.normerix.fropreject.util.show

class MatchCardAdapter : BaseAdapter<UserEntity>(R.layout.item_sliding_card) {

    /**
     * Called with the bound user when a card is tapped; while it is null, taps do nothing.
     */
    var onItemClicked: ((UserEntity) -> Unit)? = null

    /**
     * Birthdays must be in month/day/year form, because format.parse throws ParseException on any
     * other text.
     */
    private val format = SimpleDateFormat("MM/dd/yyyy", Locale.CHINA)

    override fun bindViewHolder(holder: BaseViewHolder, item: UserEntity) {
        val photo = holder.getView<ImageView>(R.id.photo)
        val photoCount = holder.getView<TextView>(R.id.photoCount)
        val nickname = holder.getView<TextView>(R.id.nickname)
        val age = holder.getView<TextView>(R.id.age)
        val genderIcon = holder.getView<ImageView>(R.id.gender)
        val zodiacIcon = holder.getView<ImageView>(R.id.zodiac)
        val constellationIcon = holder.getView<ImageView>(R.id.constellation)
        val distance = holder.getView<TextView>(R.id.distance)
        val area = holder.getView<TextView>(R.id.area)
        val industry = holder.getView<TextView>(R.id.industry)
        val like = holder.getView<TextView>(R.id.like)
        val gift = holder.getView<ImageView>(R.id.gift)
        val infoLayout = holder.getView<ConstraintLayout>(R.id.infoLayout)

        // Both branches set the background and both icons, so a recycled card never keeps an
        // earlier user's super-like styling.
        if (item.superLike) {
            infoLayout.setBackgroundResource(R.drawable.shape_match_card_purple)
            like.show()
            gift.show()
        } else {
            infoLayout.background = null
            like.gone()
            gift.gone()
        }

        var picString = item.photo
        if (item.status == "DEFEATED" || item.status == "WAIT") {
            picString = BlurUtil.upCloudBlur(item.photo)
            nickname.text = "资料涉嫌违规用户"
        } else {
            nickname.text = item.nickName
        }
        GlideUtil.centerCrop(mContext, picString, photo)
        photoCount.goneOrShow(item.albums.isEmpty())
        // The count text is written only when the view ended up visible, e.g. 4 album entries show
        // "4".
        if (photoCount.isShow) photoCount.text = item.albums.size.toString()

        val date = format.parse(item.birthday)
        age.text = getAge(date).toString()

        genderIcon.setImageResource(AppUtil.getGenderIcon(item.sex))
        zodiacIcon.setImageResource(AppUtil.getZodiac(item.zodiac))
        constellationIcon.setImageResource(AppUtil.getConstellation(item.astro))

        // regionName is comma-separated. When it has two or more parts, the first two are
        // joined, e.g. "A,B,C" becomes "AB". Otherwise the area text is cleared, so a recycled
        // card shows no earlier user's area.
        val regionName = item.regionName ?: ""
        val list = regionName.split(",")
        if (list.size > 1) {
            area.text = list[0] + list[1]
        } else {
            area.text = ""
        }
        val df = DecimalFormat("0.##")
        // Above 1000 the distance is divided by 1000 and shown in km; otherwise it is shown in
        // metres, e.g. 850 gives "850m". The 0.## pattern keeps at most two decimals and drops
        // trailing zeros.
        distance.text = if (item.distance > 1000) "${df.format(item.distance / 1000L)}km" else "${df.format(item.distance)}m"

        industry.text = item.sysVocationName

        // The listener is replaced on each bind so that it captures the item now shown on this
        // card.
        holder.itemView.setOnClickListener { onItemClicked?.invoke(item) }
    }

    /**
     * Returns the whole years between the birthday and now, or 0 when the birthday is in the
     * future. A single Calendar is read for today first and then reset to the birthday.
     */
    private fun getAge(birthDay: Date): Int {
        val cal = Calendar.getInstance()
        //出生年月日是否大于今天
        if (cal.time.before(birthDay)) {
            return 0
        }

        val yearNow = cal.get(Calendar.YEAR)
        val monthNow = cal.get(Calendar.MONTH)
        val dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH)

        cal.time = birthDay
        val yearBirth = cal.get(Calendar.YEAR)
        val monthBirth = cal.get(Calendar.MONTH)
        val dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH)

        var age = yearNow - yearBirth

        // One year is subtracted when this year's birthday has not come yet: either its month is
        // later than now, or it is the same month with a later day. For example, if someone was
        // born on the 20th of the current month and today is the 10th, the year difference drops
        // by one.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--
            } else {
                age--
            }
        }
        return age
    }
}
