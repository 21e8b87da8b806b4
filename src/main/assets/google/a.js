(function () {
  // 译成中文：googtrans 让翻译插件载入后自动翻译
  document.cookie = 'googtrans=/auto/zh-CN; path=/';
  document.cookie = 'googtrans=/auto/zh-CN; path=/; domain=' + location.hostname;
  window.googleTranslateElementInit = function () {
    new google.translate.TranslateElement({ pageLanguage: 'auto', autoDisplay: true }, 'google_translate_element');
  };
  var box = document.createElement('div');
  box.id = 'google_translate_element';
  document.body.appendChild(box);
  var s = document.createElement('script');
  s.src = 'https://translate.google.com/translate_a/element.js?cb=googleTranslateElementInit';
  document.body.appendChild(s);
})();
