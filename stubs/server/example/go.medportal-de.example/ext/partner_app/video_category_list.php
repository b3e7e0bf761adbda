<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0">
<channel>
<title>Categorías de vídeos</title>
<item><guid>7</guid><title>Deporte</title></item>
<item><guid>8</guid><title>Alimentación</title></item>
</channel>
</rss>
