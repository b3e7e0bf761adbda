<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0">
<channel>
<title>Vídeos</title>
<item>
<guid>21</guid>
<title>Yoga para principiantes</title>
<link>http://go.medportal-de.example/videos/yoga.mp4</link>
<description>Cinco posturas sencillas para empezar el día.</description>
<teaser>Posturas básicas</teaser>
<enclosure url="http://go.medportal-de.example/img/yoga.png" type="image/png" />
<category>7</category>
</item>
<item>
<guid>22</guid>
<title>Comer sano</title>
<link>http://go.medportal-de.example/videos/comer.mp4</link>
<description>Qué poner en el plato cada día.</description>
<teaser>El plato saludable</teaser>
<enclosure url="http://go.medportal-de.example/img/comer.png" type="image/png" />
<category>8</category>
</item>
</channel>
</rss>
