import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Компонент сцены. Управляет анимацией сцены, её отрисовкой и звуком.

public final class Scene extends Entity {
  
  // стадии сцены
  private static final int IDLE = 0;
  private static final int ACTIVE = 1;
  private static final int NEUTRAL = 2;
  private static final int CLEAR = 3;
  private static final int START = 4;
  private static final int END = 5;
  
  public int stage = 0; // текущая стадия сцены 
    
  // анимации
  private int animation = 0; 
  private int frames = 1; 	    // число кадров текущей анимации
  private int current = 0; 	    // текущий кадр текущей анимации
  private int iteration = 0; 	    // счетчик итераций для текущего кадра
  public int animationpos = 0;	    // позиция на текущей анимации в тиках
    
  // параметры кадров: x, y, ширина, высота, смещение по x, смещение по y
  private static final int[][] FRAME_RECTS = { 
    {0, 0, 15, 48, 0, 0},
    {15, 0, 21, 48, -6, 0},
    {36, 0, 13, 48, 1, 0},
    {49, 0, 21, 48, -4, 0},
    {70, 0, 25, 41, 0, 7},
    {0, 48, 41, 27, 0, 21},
    {41, 48, 49, 10, 0, 38},
    {73, 58, 22, 8, -21, 7},
    {55, 58, 6, 18, 14, 10},
    {41, 58, 14, 16, -13, -1},
    {61, 58, 8, 15, 14, 11},
    {69, 68, 3, 1, -23, 5}
  }; 

  // какие кадры используются для анимаций
  private static final int[][][] ANIMATIONS = { 
    {{0}},
    {{0}, {1}, {2, 7, 8}},
    {{2, 7, 8}, {1}, {0}},
    {{2, 7, 8}, {2, 9, 10, 11}, {2, 7, 8}},
    {{3}, {4}, {5}},
    {{6}}
  }; 
  
  // время воспроизведения кадров анимаций
  private static final int[][] FRAME_DELAYS = { 
    {10},
    {2, 3, 2},
    {2, 3, 2},
    {2, 3, 10},
    {4, 4, 4},
    {10}
  }; 
  
  // спрайты
  
  private Sprite sprite; // дополнительный спрайт сцены
  
  // управление видимостью
  public boolean visible; // флаг видимости объекта - учитывается его графикой
  
  // изображения сцен и спрайтов
  private static Image image; 
  private static boolean imageLoaded; 
  
  // флаг завершения - после истечения таймера становится ИСТИНА
  public boolean finished; 
	 
  // счетчик продолжительности сцены
  public int timer; 
   	
  // конструктор
  public Scene() {
    sprite = new Sprite(0);
    visible = false; 
    finished = false; 
    timer = 40; 
    loadImage(); // загрузить изображение сцен и спрайта
  }

  // Загрузка изображения сцен и спрайтов
  private static void loadImage() {
    // The image is static and shared. If loading fails, it stays null, the next Scene tries again,
    // and draw swallows the exceptions.
    if (imageLoaded) return; // изображение уже загружено
    try {
      image = Image.createImage("/doc.png"); 
      imageLoaded = true; 
    } catch(Exception e) {}
    
  }
  
// СОБЫТИЙНЫЕ МЕТОДЫ
  
  // Полный ресет - перемещение компонента на определнную позицию
  // x, y - ячейка, куда мы помещает экранный объект
  public final void reset(int x, int y) {

    setBounds(x, y, 1, 1); // позиция, размеры 1x1
    setState(2); // повернуться в нужную сторону
    finished = false; // сбросить флаг завершения
    timer = 40; // сбросить таймер продолжительности

    stage = Scene.IDLE; 
    setAnimation(Scene.IDLE); 

  }

  // Устанавливает текущую анимацию сцены
  // anim - номер анимации
  private void setAnimation(int anim) {
    // Each stage calls this every tick, so the guard keeps the current frame and position instead
    // of restarting the animation.
    if (anim != animation) {
      animation = anim; 
      // Stage numbers double as animation indices. FRAME_DELAYS[anim] must have one delay per
      // frame of ANIMATIONS[anim].
      frames = ANIMATIONS[animation].length; // число кадров в анимации
      current = 0; 
      animationpos = 0; 
    }
  }
  
  // Перемещает спрайт относительно текущего положения сцены
  // face - выбор вертикального смещения (10 или 26)
  public final void positionSprite(boolean face) {
    
    if (face) {
      // Outside state 2 the sprite is shifted 15 to the right.
      if (getState() == Scene.NEUTRAL) {
        sprite.resetAt(true, getPosX(), getPosY() + 10);
      }
      else sprite.resetAt(true, getPosX() + 15, getPosY() + 10);
      
    }
    else {
      
      if (getState() == Scene.NEUTRAL) {
        sprite.resetAt(true, getPosX(), getPosY() + 26);
      }
      else sprite.resetAt(true, getPosX() + 15, getPosY() + 26);
      
    }

  }
  
  // сдвигает анимацию и проверяет ее зацикленность
  // возвращает истину, если анимация зациклена
  private boolean update() {
    
    // One call is one tick. ACTIVE and NEUTRAL last 7 ticks (2+3+2) before they report a wrap.
    iteration++; 
    animationpos++; 
    
    // если время проиграть текущий кадр пришло
    if (iteration >= FRAME_DELAYS[animation][current]) {
      iteration = 0; 
      current++; 
      if (current >= frames) {
        current = 0; 
        animationpos = 0; 
        return true; // анимация зациклилась
      }
      
    }
    
    return false; 
  }

  // обновляет сцену
  // nx, ny - текущий экран, psx - координата x для выбора ориентации,
  // tstate - разрешение перехода после стадии CLEAR
  public final void update(int nx, int ny, int psx, boolean tstate) {
    
    // The screen is 176x224, and the scene is tested with the Prisoner's size, not its own 1x1
    // bounds.
    if (!RectCollision.overlaps(nx * 176, ny * 224, 176, 224, 
                                this.getPosX(), this.getPosY(),
                                Prisoner.widths[0], Prisoner.heights[0])) {
      
      // сцена вне текущего экрана
      visible = false; 
      return; 
    }
    else visible = true; 
    
    // выбрать ориентацию по координате psx
    if (!finished) {
      if (psx >= getPosX() + 7) {
	setState(0);
      }
      else {
	setState(2);
      }
        
    }
    
    // таймер истек - перейти к финальной анимации
    if ((timer <= 0) && (stage != Scene.START) && (stage != Scene.END)) {
      stage = Scene.START; 
      finished = true; // взвести флаг
    }
    
    switch (stage) {
    case Scene.IDLE: // сцена в простое
      break; 

    case Scene.ACTIVE:
      setAnimation(Scene.ACTIVE); // смена анимации
      
      if (update()) {
	// анимация закончилась
	stage = Scene.CLEAR; 
	setAnimation(Scene.CLEAR); 
      }
      
      break; 

    case Scene.NEUTRAL:
      setAnimation(Scene.NEUTRAL); // смена анимации
      
      if (update()) {
	// анимация закончилась
	stage = Scene.IDLE; 
	setAnimation(Scene.IDLE); 
      }
      
      break; 

    case Scene.CLEAR:
      setAnimation(Scene.CLEAR); // смена анимации

      // animationpos is checked before update() increments it, so the track starts on the fourth
      // tick of CLEAR. If tstate stays false, CLEAR loops every 15 ticks (2+3+10) and the track
      // plays again.
      if (animationpos == 3)
        GameScreen.music.playTrack(true, 11, true); // звук на третьем тике анимации
      
      if (update()) {
	// анимация закончилась
	if (tstate) {
	  stage = Scene.NEUTRAL; 
	  setAnimation(Scene.NEUTRAL); 
	}
        
      }
      
      break; 

    case Scene.START: // начало финальной анимации
      setAnimation(Scene.START); // смена анимации

      if (update()) {
	// анимация закончилась
	setAnimation(Scene.END); // смена анимации
	stage = Scene.END; 
      }
      
      break; 

    case Scene.END: // финальная стадия
      break; 
    }
    
  }
  
  // рисует сцену
  // curX - текущая краевая координата вьюпорта
  // curY - текущая краевая координата вьюпорта
  public final void draw(Graphics g, int curX, int curY) {
    int vy = 0; 
  
    if (!visible) return; 
  
    // IDLE and CLEAR draw every part of the frame unmirrored; the other stages draw only the first
    // part, mirrored unless the state is 2.
    if ((stage == Scene.IDLE) || (stage == Scene.CLEAR)) {
      // рисовать все аимационные части сцены касательно текущего кадра
      for (int i = 0; i < ANIMATIONS[animation][current].length; i++) {
        
        try {
	  g.drawRegion(image, FRAME_RECTS[ANIMATIONS[animation][current][i]][0], FRAME_RECTS[ANIMATIONS[animation][current][i]][1], 
	               FRAME_RECTS[ANIMATIONS[animation][current][i]][2], FRAME_RECTS[ANIMATIONS[animation][current][i]][3], 
		       0, (getPosX() + FRAME_RECTS[ANIMATIONS[animation][current][i]][4]) - curX * 176, 
		       (getPosY() - vy + FRAME_RECTS[ANIMATIONS[animation][current][i]][5]) - curY * 224, 
		       0);
        } 
	catch(Exception e) {}
        
      }
      
    }
    else {
      // рисовать кадр корректно ориентированным
      try {
        // State 2 is the one set by reset and when psx is left of posX + 7; NEUTRAL only shares
        // its value.
        if (getState() == Scene.NEUTRAL) {
	  g.drawRegion(image, FRAME_RECTS[ANIMATIONS[animation][current][0]][0], FRAME_RECTS[ANIMATIONS[animation][current][0]][1], 
	               FRAME_RECTS[ANIMATIONS[animation][current][0]][2], FRAME_RECTS[ANIMATIONS[animation][current][0]][3], 
		       0, (getPosX() + FRAME_RECTS[ANIMATIONS[animation][current][0]][4]) - curX * 176, 
		       (getPosY() - vy + FRAME_RECTS[ANIMATIONS[animation][current][0]][5]) - curY * 224, 
		       0);
        }
        else {
	  // Transform 2 mirrors the region, so the x offset is mirrored against Prisoner.widths[0].
	  // For frame 1 (width 21, dx -6) the left edge is posX + widths[0] - 15.
	  g.drawRegion(image, FRAME_RECTS[ANIMATIONS[animation][current][0]][0], FRAME_RECTS[ANIMATIONS[animation][current][0]][1], 
	               FRAME_RECTS[ANIMATIONS[animation][current][0]][2], FRAME_RECTS[ANIMATIONS[animation][current][0]][3], 2, // флип
		       getPosX() - (FRAME_RECTS[ANIMATIONS[animation][current][0]][2] + 
		                    FRAME_RECTS[ANIMATIONS[animation][current][0]][4] - Prisoner.widths[0])
                       - curX * 176, 
		       (getPosY() - vy + FRAME_RECTS[ANIMATIONS[animation][current][0]][5]) - curY * 224, 
		       0);
		       
        }
        
      }
      catch (Exception e) {}
      
    }
    
    sprite.draw(g, curX, curY); // нарисовать дополнительный спрайт
    
  }
  
}
