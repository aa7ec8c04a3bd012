/*
 * Lets the user enter or edit a bank card and hands it to a presenter to bind or update. The
 * activity implements BindBankCardView, so the result of loadSupportBanks comes back through
 * setSupportBank. A tap on the bank field before that list arrives sets a pending flag, and the
 * selector then opens once the list lands. A BankCard extra named data switches the screen to edit
 * mode: the fields are prefilled, selectedBank is rebuilt from the card, and saving asks for
 * confirmation before it calls updateBankCard. The province list for the area picker loads on a
 * background thread.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.Bank
import com.norberex.hd.bean.BankCard
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.presenter.BindBackPresenter
import com.norberex.hd.mvp.view.BindBankCardView
import com.dalvanix.framework.common.StatusBarUtil

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

class BindBackCardActivity : BaseMvpActivity(), BindBankCardView {

	private val presenter = BindBackPresenter(this)

	/**
	 * Stays null until the presenter delivers the list, and both the bank click handler and the
	 * selector check it before use.
	 */
	private var supportBankCard: List<Bank>? = null

	/**
	 * Comes either from the edited card in onCreate or from a pick in the selector, and is passed
	 * to the presenter as it is, so it is null when no bank was chosen.
	 */
	private var selectedBank: Bank? = null

	/**
	 * Filled on a background thread, hence volatile; until it is set, a tap on the area opens
	 * nothing.
	 */
	@Volatile
	private lateinit var province: Array<String>

	/**
	 * Marks a bank tap that came before the list; setSupportBank opens the selector while it is
	 * set, and picking a bank clears it.
	 */
	private var showBankList = false

	/**
	 * A non-null value means edit mode, decided once from the intent extra.
	 */
	private var bindBankCard: BankCard? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_bind_back_card)
		StatusBarUtil.setTransparent(this)
		bindBankCard = intent.getParcelableExtra<BankCard>("data")
		findViewById<TextView>(R.id.mSaveButton).setOnClickListener { onSureClick() }
		findViewById<LinearLayout>(R.id.mBankOfDepositContainer).setOnClickListener { onBankOfDepositClick() }
		findViewById<LinearLayout>(R.id.mAreaOfDepositContainer).setOnClickListener { onAreaOfDepositClick() }
		findViewById<TextView>(R.id.mCardholderEditText).text = User.get().idcardName
		doAsync {
			province = resources.getStringArray(R.array.province)
		}
		// In edit mode every field is filled from the card, and a Bank holding only its name and
		// id is built, so saving without reopening the selector still sends a bank.
		if (bindBankCard != null) {
			findViewById<EditText>(R.id.mCardNumberEditText).setText(bindBankCard!!.bankAccount)
			findViewById<EditText>(R.id.mConfirmCardNumberEditText).setText(bindBankCard!!.bankAccount)
			findViewById<TextView>(R.id.mBankOfDepositEditText).text = bindBankCard!!.bankName
			findViewById<TextView>(R.id.mAreaOfDepositEditText).text = bindBankCard!!.bankAccountPro
			findViewById<EditText>(R.id.mAddressOfDepositEditText).setText(bindBankCard!!.bankBranch)
			findViewById<TextView>(R.id.mCardholderEditText).text = User.get().idcardName
			selectedBank = Bank()
			selectedBank!!.bankName = bindBankCard!!.bankName
			selectedBank!!.id = bindBankCard!!.bankId
		}
		// Requested at startup so the list is usually ready before the first tap on the bank
		// field.
		presenter.loadSupportBanks()
	}

	override fun setSupportBank(banks: List<Bank>) {
		supportBankCard = banks
		if (showBankList) {
			showBankSelector()
		}
	}

	private fun onBankOfDepositClick() {
		if (supportBankCard == null) {
			showBankList = true
			presenter.loadSupportBanks()
		} else {
			showBankSelector()
		}
	}

	private fun showBankSelector() {
		if (supportBankCard == null) {
			toast("未能加载到支持的银行信息,请稍后再试!")
		} else {
			// Dialog rows follow the list order, so the index which maps straight back into
			// supportBankCard.
			val banks = supportBankCard!!.map { it.bankName }.toTypedArray()
			AlertDialog.Builder(this)
					.setItems(banks) { _, which ->
						showBankList = false
						selectedBank = supportBankCard!![which]
						findViewById<TextView>(R.id.mBankOfDepositEditText).text = selectedBank!!.bankName
					}
					.setCancelable(false)
					.show()
		}
	}

	private fun onAreaOfDepositClick() {
		// Taps made before the background load finishes are ignored, since reading the lateinit
		// array earlier would throw.
		if (!::province.isInitialized) return
		AlertDialog.Builder(this).setItems(province) { _, which ->
			findViewById<TextView>(R.id.mAreaOfDepositEditText).text = province[which]
		}.show()
	}

	/**
	 * Field text is read and trimmed at tap time; in edit mode it is read only after the user
	 * confirms.
	 */
	private fun onSureClick() {
		if (bindBankCard == null) {
			presenter.bindBankCard(
					cardNumber = findViewById<EditText>(R.id.mCardNumberEditText).text.toString().trim(),
					confirmCardNumber = findViewById<EditText>(R.id.mConfirmCardNumberEditText).text.toString().trim(),
					bankOfDeposit = selectedBank,
					areaOfDeposit = findViewById<TextView>(R.id.mAreaOfDepositEditText).text.toString().trim(),
					mAddressOfDeposit = findViewById<EditText>(R.id.mAddressOfDepositEditText).text.toString().trim(),
					mCardholder = findViewById<TextView>(R.id.mCardholderEditText).text.toString().trim()
			)
		} else {
			AlertDialog.Builder(this)
					.setTitle(R.string.reminder)
					.setMessage("您确定要修改银行卡信息吗?")
					.setPositiveButton(R.string.sure) { _, _ ->
						presenter.updateBankCard(
								bankCard = bindBankCard!!,
								cardNumber = findViewById<EditText>(R.id.mCardNumberEditText).text.toString().trim(),
								confirmCardNumber = findViewById<EditText>(R.id.mConfirmCardNumberEditText).text.toString().trim(),
								bankOfDeposit = selectedBank,
								areaOfDeposit = findViewById<TextView>(R.id.mAreaOfDepositEditText).text.toString().trim(),
								mAddressOfDeposit = findViewById<EditText>(R.id.mAddressOfDepositEditText).text.toString().trim(),
								mCardholder = findViewById<TextView>(R.id.mCardholderEditText).text.toString().trim()
						)
					}
					.setNegativeButton(R.string.cancel, null)
					.show()
		}
	}
}
