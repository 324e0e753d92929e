import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Текстовый модуль листания - умеет перелистывать страницы текста

public final class TextPager {
  // "мнемоники"
  private static final int LNORM = 0; 
  private static final int LNGOOD = 1; 
  private static final int LNBAD = -1; 
    
  private boolean loaded = false; // если страница загружена
  
  private Vector lines; // коллекция строк
  private int lineCount; // число записей на текущей странице
  private int[] states; // коллекция состояний текущей страницы
  private int page = 0; // номер страницы

//------------- скроллинг и прочее ---------
  private int scrollOffset = 0; // смещение окна видимости для прокрутки
  int visibleLines = 0; // видимые строки  

  // номер загружаемой страницы
  public final void loadPage(int num) {
    try {

      // установка файла страницы, и считывание его
      String file; 
      file = "/z" + num; // загрузка файла страницы
      lines = wrapText(ResourceReader.readText(file, 2)); 
      
      // заполнить информацию о состоянии вопросов
      
      states = new int[lineCount]; // установить размер коллекции состояний
      page = num; // запомнить страницу
      for (int i = 0; i < lineCount; i++) {
	states[i] = LNORM; // загрузка страницы - все вопросы невыполнены
      }
      
      loaded = true; // страница загружена
      
    } catch(Exception e) {}
      
  }
  
  // геттеры и сеттеры
  
  // номер страницы
  public final int getPage() {
    return page; 
  }

  // состояние текущей страницы
  // line - номер вопроса
  // state - новое состояние вопроса
  public final void setState(int line, int state) {

    if ((line < lineCount) && (line > -1)) {
      states[line] = state; 
    }

  }

  // если все вопросы отвечены
  public final boolean isComplete() {
    int r = 0; 

    for (int x = 0; x < lineCount; x++) {
      if (states[x] != LNORM) r++; 
    }

    if (r == lineCount) return true; 
    return false; 
  }

  // состояние текущей страницы
  // num - номер ответа
  public final int getState(int num) {
    try {
      return states[num]; 
    } catch(Exception e) {}
      
    return 0; 
  }

  // разбивает текст на строки впихуемые на экран
  private Vector wrapText(String text) {
    Vector r = new Vector();
    String ptext; 
    String cs; 
    int lc = 0; 
    int offset = 0; 
    int noffset = 0; 
  
    while (offset < text.length() ) {
      
      noffset = text.indexOf("\n", offset); // начать искать символ новой строки
      
      if (noffset == -1) 
        noffset = text.length(); // искомого символа не найдено - отрезать обрубок до конца
  	
        ptext = "#" + text.substring(offset, noffset); // вырезать кусок текста
  	
  	lc++; 
  	offset = noffset + 1; 
  	cs = ""; 
  	
  	for (int i = 0; i < ptext.length(); ) {
  
  	  noffset = ptext.indexOf(" ", i); // начать искать пробел
  		
  	  if (noffset == -1) 
  	    noffset = ptext.length(); 
  	  
  	  // проверить, влезет ли слово
  	  if (FontRenderer.getTextWidth(cs + ptext.substring(i, noffset) ) > 158) {
  		  
  	    r.addElement(cs); 
  	    if (noffset < ptext.length() ) 
  	      cs = ptext.substring(i, noffset + 1); 
  	    else 
  	      cs = ptext.substring(i); 
  	    
  	  }
  	  else {
  	    if (noffset < ptext.length() ) 
  	      cs += ptext.substring(i, noffset + 1); 
  	    else 
  	      cs += ptext.substring(i); 
  	    
  	  }
  	  
  	  i = noffset + 1; 
  	}
  	
  	r.addElement(cs); 
    }
  
    lineCount = lc; 
        
    return r; 
  }

//--- прокрутка диалогов ----

  // начальная установка скролла
  public final void resetScroll() {
    scrollOffset = 0; 
  }

  // возвращает истину, если что-то проскроллилось
  // flag - направление: истина - вниз, ложь - вверх
  public final boolean scroll(boolean flag) {
    
    if (flag) {
  	
  	if (scrollOffset + visibleLines < lines.size()) {
  	  scrollOffset++; 
  	  return true; 
  	}
    }
    else {
  	if (scrollOffset > 0) {
  	  scrollOffset--; 
  	  return true; 
  	}
    }
  
    return false; 
  }
  
  // рисует подсказки
  // g - контекст
  private static void drawLabels(Graphics g, String left, String right) {
    // левая/правая функциональные подсказки
    if (left != null) FontRenderer.drawText(g, left, 5, 134); 
  	
    if (right != null) 
      FontRenderer.drawText(g, right, 176 - FontRenderer.getTextWidth(right) - 5, 134); 
    
  }
  
  // рисует страницу дневника
  // g - контекст
  public final void draw(Graphics g) {
    String cs; 
    int count =0; 
  
    if (loaded) {
      
      // область текста
      g.setColor(0);
      g.fillRect(2, 56, 172, 75);
      
      // область подсказок
      g.fillRect(2, 131, 172, 15);
    
      // паттерн если вообще имеется
      if (DialogView.backgroundImage != null) {	  
	int cols, restW = 0; 
	int sy = 0; 
	
	cols = 172 / DialogView.backgroundImage.getWidth(); // сколько н.п. шириной
	restW = 172 % DialogView.backgroundImage.getWidth(); // остаток
	
	count = 90 / DialogView.backgroundImage.getHeight(); // сколько п.п. высотой
	sy = 90 % DialogView.backgroundImage.getHeight(); // остаток
	
	for (int i = 0; i < count; i++) {
	  // заполнить полную строку
	  for (int x = 0; x < cols; x++) {
	    g.drawImage(DialogView.backgroundImage, 1 + (x * DialogView.backgroundImage.getWidth() ), 56 + (i * DialogView.backgroundImage.getHeight() ), 0); // рисуем целый блок
	  }
	  
	  // остаток
	  if (restW > 0) {
	    g.drawRegion(DialogView.backgroundImage, 0, 0, restW, DialogView.backgroundImage.getHeight(), 0, 
	                 1 + (cols * DialogView.backgroundImage.getWidth() ), 
	                 56 + (i * DialogView.backgroundImage.getHeight() ), 0); // рисуем остаток
	  }
	  
	}
	      
	// низ
	if (sy > 0) {
	  
	  // нарисовать все блоки длиной всей строки
	  for (int x = 0; x < cols; x++) {
	    g.drawRegion(DialogView.backgroundImage, 0, 0, DialogView.backgroundImage.getWidth(), sy, 0, 
	                 1 + (x * DialogView.backgroundImage.getWidth() ), 
	                 56 + (count * DialogView.backgroundImage.getHeight() ), 0); // рисуем целый блок
	  }
	  
	  // остаток
	  if (restW > 0) {
	    g.drawRegion(DialogView.backgroundImage, 0, 0, restW, sy, 0, 
	                 1 + (cols * DialogView.backgroundImage.getWidth() ), 
	                 56 + (count * DialogView.backgroundImage.getHeight() ), 0); // рисуем остаток
	  }
	  
	}
	
      }
      // контур
      g.setColor(150);
  	
      // рамка
      g.drawRect(2, 56, 172, 75);
  	
      FontRenderer.drawText(g, "Дневник", 88 - FontRenderer.getTextWidth("Дневник") / 2, 59); 
      
      // разделитель
      g.setColor(150);
      g.drawLine(2, 71, 172, 71); 
  	
      // рисм строки описания
      visibleLines = 60 / (FontRenderer.getLineHeight() + 1); // получить кол-во видимых строк
  	
      count = 0; 
      
      // если идет скроллинг
      if (scrollOffset > 0) {
  	
  	// найти номер записи для заданного смещения
  	for (int line = 0; line < scrollOffset; line++) {
  	  // получить текущую строку - исключить служебные символы
  	  cs = lines.elementAt(line).toString(); 
  	  if (cs.startsWith("#") ) count++; 
  	}
  	
      }

      for (int i = scrollOffset; i < visibleLines + scrollOffset; i++) {
        
        // проверить, есть ли еще строки
	if (i >= lines.size() ) 
	  break; 
	  
	// рисовать страочку
	cs = lines.elementAt(i).toString(); 
	if (cs.startsWith("#") ) {
	  // проверка для определения состояния вопроса
	  if (states[count] == LNBAD) {
	    // проваленный вопрос, красная отметка
	    cs = "    " + cs.substring(1, cs.length()); 
	    g.setColor(0x00ff0000);
	    g.drawLine(7, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 7, 
		        16, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 7); 
	    g.drawLine(7, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 8, 
		        16, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 8); 
	    FontRenderer.drawText(g, cs, 5, 
		                   71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 3); 
	  }
	  
	  if (states[count] == LNORM) {
	    // обычный вопрос
	    cs = "    " + cs.substring(1, cs.length()); 
	    FontRenderer.drawText(g, cs, 5, 
		                   71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 3); 
	  }
	  
	  if (states[count] == LNGOOD) {
			     
	    FontRenderer.drawText(g, "    " + cs.substring(1, cs.length()), 5, 
		                   71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 3); 
	    g.setColor(0x0000ff00);
  	    
	    g.drawLine(8, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 5, 11, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 11); 
	    g.drawLine(7, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 5, 11, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 12); 
	    g.drawLine(11, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 11, 15, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 3); 
	    g.drawLine(11, 71 + (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) + 12, 16, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 3); 
  	    
	  }
  	    
	  count++; 
	  
	}
	else FontRenderer.drawText(g, cs, 5, 71 + ( (i - scrollOffset) * (FontRenderer.getLineHeight() + 1) ) + 3); 
	  
      }
  		
      // разделительная линия
      g.setColor(150);
      g.drawRect(2, 131, 172, 15); 
      
      g.drawLine(88, 131, 88, 146); 
      drawLabels(g, SoftStrings.hintText, null); 
  	  
      // символы скроллинга
      g.setColor(0x00ffffff);
      
      // вверхушка
      if (scrollOffset > 0) {
  	  // концы
	  g.drawLine(168, 73, 170, 73); 
	  g.drawLine(167, 74, 171, 74); 
	  g.drawLine(166, 75, 172, 75); 
	}

	// в самом низу
	if (scrollOffset + visibleLines < lines.size() ) {
	      
	  // концы
	  g.drawLine(166, 127, 172, 127); 
	  g.drawLine(167, 128, 171, 128); 
	  g.drawLine(168, 129, 170, 129); 
	}
        
    }
    else {
      g.setColor(0);
    }
    
  }
  
}
